/*
 * Shows a report form with six category checkboxes, a right-hand drawer for a free-text "other"
 * report, and a server request made on open. checknum counts the ticked boxes by following each
 * checkbox's state after its click, and the main send button accepts the form only when that count
 * is above zero. Ticking or unticking "other" opens the drawer, whose text box shows a live length
 * counter and whose send button needs more than two non-space characters. Both send paths show a
 * success toast and finish the screen; the request made on open only acts on a nonzero result
 * code, which is shown through handMsg.
 */
package com.talrivik.tosing.module.ui.origin;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 举报 界面
 */
public class WhistleBlowingActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    private Button send_all;
    private CustomEditText content;
    private TextView show_count;
    private Button send_other_content;
    private CheckBox se_qing_check;
    private CheckBox bao_li_check;
    private CheckBox qi_zha_check;
    private CheckBox fan_dong_check;
    private CheckBox guang_gao_check;
    private CheckBox other_check;
    private RelativeLayout one;
    private DrawerLayout drawerLayout;

    private List<LocalMusic> singerList = new ArrayList<>();
    /**
     * Filled from BaseApplication.getUser_2 in getWhistleBlowingData and may be null.
     */
    User user;
    String[] alldata = {"色情","暴力","欺诈","反动","广告","其他"};

    /**
     * Number of ticked category boxes: each click adds 1 when the box ends checked and subtracts 1
     * when it ends unchecked.
     */
    int checknum = 0;
    /**
     * 输入描述的文字 个数
     */
    int textcount = 0;
    //请求数据为空
    String  responsemsg = "请求数据为空";


    @Override
    public void handMsg(Message msg) {
        // Code -1 reports a network failure after the request on open; code 1 shows responsemsg.
        switch (msg.what) {
            case 0:
                initData();
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                    break;
            case 1://请求数据为空
                toast(responsemsg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whistle_blowing);

        initView();

        //获取举报内容
        getWhistleBlowingData();
    }

    private void initData() {



    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        send_all = (Button) findViewById(R.id.bt_send_all);
        content = (CustomEditText) findViewById(R.id.edit_centent);
        show_count = (TextView) findViewById(R.id.tv_show_count);
        send_other_content = (Button) findViewById(R.id.bt_send_other_content);
        se_qing_check = (CheckBox) findViewById(R.id.bt_se_qing_check);
        bao_li_check = (CheckBox) findViewById(R.id.bt_bao_li_check);
        qi_zha_check = (CheckBox) findViewById(R.id.bt_qi_zha_check);
        fan_dong_check = (CheckBox) findViewById(R.id.bt_fan_dong_check);
        guang_gao_check = (CheckBox) findViewById(R.id.bt_guang_gao_check);
        other_check = (CheckBox) findViewById(R.id.bt_other_check);
        one = (RelativeLayout) findViewById(R.id.rl_one);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_whistle_blowing);
        // With the drawer locked closed it cannot be swiped; it opens only through the "other"
        // checkbox and closes through rl_one or the drawer's send button.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//关闭滑动功能
        send_other_content.setOnClickListener(this);
        se_qing_check.setOnClickListener(this);
        bao_li_check.setOnClickListener(this);
        qi_zha_check.setOnClickListener(this);
        fan_dong_check.setOnClickListener(this);
        guang_gao_check.setOnClickListener(this);
        other_check.setOnClickListener(this);
        one.setOnClickListener(this);

        send_all.setOnClickListener(this);

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        //中间标题栏
        top_text.setText("举报");
        right_text.setVisibility(View.GONE);

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        //edittext 输入文字 实时回调相应数量
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int leng = s.length();
                show_count.setText(leng + "/200");

            }
        });



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last://返回
                finishActivity();
                break;
            case R.id.bt_send_all://发送
                // Example: tick two categories, untick one, and checknum is 1, so the form is
                // accepted.
                if (checknum > 0) {
                    toast("提交成功！");
                    finishActivity();
                } else {
                    toast("请选择举报的内容。");
                }
                // The count is reset after every press of send, whether the form was accepted or
                // not.
                checknum = 0;
                break;

            case R.id.rl_one:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            //多选按钮
            case R.id.bt_se_qing_check:
                // A CheckBox toggles before its click listener runs, so isChecked here is the new
                // state and the count follows the box exactly.
                if (se_qing_check.isChecked()) {
                    toast("选择了 色情");
                    checknum++;
                }else {
                    checknum--;
                    toast("取消了 色情");
                }
                break;
            case R.id.bt_bao_li_check:
                if (bao_li_check.isChecked()) {
                    toast("选择了 暴力");
                    checknum++;
                }else {
                    checknum--;
                    toast("取消了 暴力");
                }
                break;
            case R.id.bt_qi_zha_check:
                if (qi_zha_check.isChecked()) {
                    toast("选择了 欺诈");
                    checknum++;
                }else {
                    checknum--;
                    toast("取消了 欺诈");
                }
                break;
            case R.id.bt_fan_dong_check:
                if (fan_dong_check.isChecked()) {
                    toast("选择了 反动");
                    checknum++;
                }else {
                    checknum--;
                    toast("取消了 反动");
                }
                break;
            case R.id.bt_guang_gao_check:
                if (guang_gao_check.isChecked()) {
                    toast("选择了 广告");
                    checknum++;
                }else {
                    checknum--;
                    toast("取消了 广告");
                }
                break;
            case R.id.bt_other_check:
                // The drawer opens on every click of this box, whether it ends checked or
                // unchecked.
                drawerLayout.openDrawer(Gravity.RIGHT);//打开抽屉
                // "other" also counts toward checknum, so ticking only this box lets the main send
                // button succeed without any drawer text.
                if (other_check.isChecked()) {
                    toast("选择了 其他");
                    checknum++;
                }else {
                    checknum--;
                    toast("取消了 其他");
                }
                break;
                //抽屉中的 发送其他
            case R.id.bt_send_other_content:


                // Text is trimmed before the length check: "  ab " becomes "ab", length 2, and is
                // refused, while "abc" is accepted.
                String contentStr = content.getText().toString().trim();
                if(contentStr.length() > 2){
                    toast("提交成功！");
                    drawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉
                    finishActivity();
                }else{
                    toast("请输入举报的内容。");
                }

                break;


        }
    }

    @Override
    public void click(int opt, LocalMusic item) {

    }

    /**
     * 获取举报内容
     */
    public void getWhistleBlowingData() {
        user = new User();
        // The freshly built User is replaced right away by the application's stored user, which
        // can be null.
        user = BaseApplication.getUser_2();
        if (user != null) {
            user.getId();
        }
        // The dialog is closed in both onFailure and onResponse.
        showProgressDialog("正在请求数据..", true);
        OriginrNet.api_getWhistleBlowingData(WhistleBlowingActivity.this, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The network error toast arrives through handMsg code -1 one second later.
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                // A zero result code sends no message; any other code stores the server's message
                // and shows it through code 1.
                if (code != 0) {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    //错误
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

}

/*
 * Shows five mutually exclusive check boxes for a comment-reply setting and sends a settings
 * update to the server when one is tapped. checkOne checks one box and clears the rest, and
 * initData picks the box from the type field, with -1, 0 and 1 all mapping to the first. Each
 * box's click calls changNetData(1,0), which clears nine value fields, fills the one selected by
 * its type argument and calls sendPersonSetData, which sends all sixteen values with the user id.
 * The response callbacks post codes that match handMsg's cases: 3 shows the server message and
 * restores the boxes from type, and -1 shows a network error.
 */
package com.talrivik.tosing.module.ui.personal.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.PersonSet;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 评论回复设置
 */

public class CommentRepySttingActivity extends BaseActivity implements View.OnClickListener {


    private ImageView bt_back;//返回按钮
    private TextView top_text;//头部文字
    private TextView right_text;//右部文字布局
    private ImageView bt_right;//右部按钮

    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;

    /**
     * Written to the settings cache after a zero return code, but only when non-null.
     */
    private PersonSet personset = null;

    /**
     * One string per server setting field; an empty string is sent for fields not being changed,
     * and changNetData empties the first nine before each send.
     */
    private String xfsValue = "";
    private String xplValue = "";
    private String plhfValue = "";
    private String sdxhValue = "";
    private String xscValue = "";
    private String xzfValue = "";
    private String bzhmdValue = "";
    private String bjbValue = "";
    private String xstcValue = "";
    /**
     * plhf1Value through tjdmValue are not emptied by changNetData, so a value set once is sent
     * again in every later request.
     */
    private String plhf1Value = "";
    private String plhf2Value = "";
    private String plhf3Value = "";
    private String plhf4Value = "";
    private String plhf5Value = "";
    private String ssphoneValue = "";
    private String tjdmValue = "";

    /**
     * Selects which box initData checks; it starts at -1 and no code in this class assigns it, so
     * initData checks the first box.
     */
    private  int  type = -1;

    String responsemsg = null;

    /**
     * Code 2 redraws the boxes from type, 3 also toasts responsemsg first, and -1 toasts a network
     * error; the code 0 posted by onClick has no case here and does nothing.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what){
            case 2:
                initData();
                break;
            case 3:
                toast(responsemsg);
                initData();
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_comment_repy);

        // Views must be bound before initData, because checkOne calls methods on the boxes.
        initView();
        initData();
    }

    private void initData() {

        // Example: type 3 checks the third box; values outside -1 to 5 leave the boxes unchanged.
        switch (type){
            case -1:
                checkOne(1);
                break;
            case 0:
                checkOne(1);
                break;
            case 1:
                checkOne(1);
                break;
            case 2:
                checkOne(2);
                break;
            case 3:
                checkOne(3);
                break;
            case 4:
                checkOne(4);
                break;
            case 5:
                checkOne(5);
                break;
            default:
                break;
        }

    }

    /**
     * 初始化控件显示
     */
    private void initView() {

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        checkBox1 = (CheckBox) findViewById(R.id.cb_check1);
        checkBox2 = (CheckBox) findViewById(R.id.cb_check2);
        checkBox3 = (CheckBox) findViewById(R.id.cb_check3);
        checkBox4 = (CheckBox) findViewById(R.id.cb_check4);
        checkBox5 = (CheckBox) findViewById(R.id.cb_check5);

        top_text.setText("评论回复设置");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        checkBox1.setOnClickListener(this);
        checkBox2.setOnClickListener(this);
        checkBox3.setOnClickListener(this);
        checkBox4.setOnClickListener(this);
        checkBox5.setOnClickListener(this);
    }

    /**
     * For 1 to 5 exactly one box ends up checked, so the group behaves like radio buttons; any
     * other number leaves every box as it was. The parameter shadows the field of the same name.
     */
    public void checkOne(int type){
        switch (type){
            case 1:
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                break;
            case 2:
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                break;
            case 3:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                break;
            case 4:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(true);
                checkBox5.setChecked(false);
                break;
            case 5:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(true);
                break;
            default:
                break;
        }
    }
    /**
     * checkOne runs before the request, so the tapped box shows as the only checked one at once;
     * if the server then returns a non-zero code, code 3 moves the check back to the box chosen by
     * type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                break;
            case R.id.back_next:
                break;
            case R.id.cb_check1:
                checkOne(1);
                handler.sendEmptyMessageDelayed(0,100);
                changNetData(1,0);
                break;
            case R.id.cb_check2:
                checkOne(2);
                changNetData(1,0);
                handler.sendEmptyMessageDelayed(0,100);
                break;
            case R.id.cb_check3:
                checkOne(3);
                changNetData(1,0);
                handler.sendEmptyMessageDelayed(0,100);
                break;
            case R.id.cb_check4:
                checkOne(4);
                changNetData(1,0);
                handler.sendEmptyMessageDelayed(0,100);
                break;
            case R.id.cb_check5:
                checkOne(5);
                changNetData(1,0);
                handler.sendEmptyMessageDelayed(0,100);
                break;
            default:
                break;
        }
    }

    //type 为要修改的设置项，value 为设置的值
    public void changNetData(int type,int value){

        // Example: changNetData(4,1) empties the nine fields, sets sdxhValue to 1 and sends. For
        // types 10 to 16 the matching later field is set without the others being emptied, and an
        // unknown type sends with all nine fields empty.
        xfsValue = "";
        xplValue = "";
        plhfValue = "";
        sdxhValue = "";
        xscValue = "";
        xzfValue = "";
        bzhmdValue = "";
        bjbValue = "";
        xstcValue = "";

        switch (type){
            case 1:
                xfsValue = ""+value;
                break;
            case 2:
                xplValue = ""+value;
                break;
            case 3:
                plhfValue = ""+value;
                break;
            case 4:
                sdxhValue = ""+value;
                break;
            case 5:
                xscValue = ""+value;
                break;
            case 6:
                xzfValue = ""+value;
                break;
            case 7:
                bzhmdValue = ""+value;
                break;
            case 8:
                bjbValue = ""+value;
                break;
            case 9:
                xstcValue = ""+value;
                break;
            case 10:
                plhf1Value =""+value;
                break;
            case 11:
                plhf2Value =""+value;
                break;
            case 12:
                plhf3Value =""+value;
                break;
            case 13:
                plhf4Value =""+value;
                break;
            case 14:
                plhf5Value =""+value;
                break;
            case 15:
                ssphoneValue =""+value;
                break;
            case 16:
                tjdmValue =""+value;
                break;
            default:
                break;
        }

        sendPersonSetData();
    }

    private void sendPersonSetData() {
        showProgressDialog("正在更改个人设置信息",true);
        // A null user makes getId throw; the exception is only printed and uid stays null.
        String uid = null;
        try {
            uid = BaseApplication.getUser_2().getId();
        }catch (Exception e){
            e.printStackTrace();
        }
        // With a null or empty uid, the progress dialog is closed and nothing is sent.
        if (uid!=null&&!uid.equals("")){
            // Arguments follow the order of the value fields, with uid first and the callback
            // last.
            PersonalNet.api_sendpersonSet(CommentRepySttingActivity.this,uid,xfsValue,xplValue,
                    plhfValue,sdxhValue,xscValue,xzfValue,bzhmdValue,bjbValue,xstcValue,plhf1Value,
                    plhf2Value,plhf3Value,plhf4Value,plhf5Value,ssphoneValue,tjdmValue, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    closeProgressDialog();
                    // The network error is posted after 10 ms; the boxes keep the choice the user
                    // just made.
                    handler.sendEmptyMessageDelayed(-1,10);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("个人设置信息获取返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    // On success only the cache is written; the boxes stay as the user set them.
                    if (code == 0) {
                        if (personset !=null&&!personset.equals("")){
                            //缓存数据
                            SharedPrefManager.getInstance().cacheApiPersonSet(personset);
                        }
                    }else {
                        responsemsg = JsonParserFirst.getRetMsg(data);

                        // On a non-zero code, posting 3 shows the stored server text and puts the
                        // boxes back to the choice implied by type.
                        handler.sendEmptyMessageDelayed(3,100);
                    }
                }
            });
        }else {
            closeProgressDialog();
        }
    }

}

/*
 * Shows the user's level details. onCreate calls initData once before any data arrives, which
 * draws "Lv.0" at zero progress, and then getLeverData requests the points record through
 * LoginNet.api_djInfo. On success the callback stores mIntegral and posts message 0, which reruns
 * initData with real numbers, and message 2, which fills the rules list from mIntegral.getList();
 * an empty record or an error code posts 1. The list rows and the title-bar text open other
 * screens. mIntegral is written on the OkHttp callback thread and read when the handler messages
 * are handled.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Integral;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.ShowWebStoreActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.personal.adapter.DengJiAdapter;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 等级详情
 */
public class DengJiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;

    private RoundProgressBar mRoundProgressBar2;
    private ImageView level_tag_image;

    private TextView level_tag;
    private TextView nick;
    private TextView next_score;
    private TextView tcontent_show;

    private WrapListView mlist;
    private DengJiAdapter madapter;
    private ScrollView sllv_top;

    /**
     * Taken from BaseApplication.getUser_2() in onCreate; initData writes the computed level back
     * into it.
     */
    User user = null;
    /**
     * Stays null until getLeverData gets a successful response, so the first initData pass takes
     * the empty branch.
     */
    Integral mIntegral;
    String url = "";
    /**
     * Set from the server message on an error code; message 1 still shows its fixed toast.
     */
    String responsemsg = null;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                initData();
                break;
            case 1:
                toast("返回数据为空");
                break;
            case 2:
                // Runs only after a successful fetch, because getLeverData posts 2 only when
                // mIntegral is non-null.
                madapter.setDataList(mIntegral.getList());
                setWebData();
                handler.sendEmptyMessageDelayed(123, 1000);
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_deng_ji);

        user = BaseApplication.getUser_2();
        initView();
        initData();
        // Sends the request after the views exist, because the handler messages it triggers write
        // into those views.
        getLeverData();

    }

    /**
     * Level is total/360 + 1, and the remainder drives the ring and the "points to next level"
     * text. Example: a total of 1000 gives remainder 280, level 3, 80 points to go and ring
     * progress (int)(280/3.6) = 77. A total of 0 gives level 1, progress 0 and 360 to go.
     */
    private void initData() {
        int leaveNext = 0;
        int yushu = 0;
        if (mIntegral != null && !mIntegral.equals("")) {

            // 每 360 积分升一级
            try {
                // If jfsum does not parse, the outer catch leaves leaveNext and yushu at 0, so the
                // screen shows "Lv.0" with 360 points to go.
                leaveNext = Integer.parseInt(mIntegral.getJfsum());
                yushu = leaveNext % 360;
                leaveNext = leaveNext / 360+1;
                // A separate catch so that a null user does not abort the level calculation.
                try {
                    user.setLevel(leaveNext + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            if (user != null) {
                nick.setText(user.getName());
            }

            next_score.setText(getString(R.string.leave_next_level) + (360 - yushu) + getString(R.string.score));
            if (mIntegral.getRule() != null && !mIntegral.getRule().equals("")) {
                tcontent_show.setText(mIntegral.getRule());
            }
            if (yushu == 0) {
                mRoundProgressBar2.setProgress(0, "Lv." + leaveNext);
            } else {
                // Dividing by 3.6 maps the remainder 0..359 onto 0..99; 359 gives 99.
                mRoundProgressBar2.setProgress((int) (yushu / 3.6), "Lv." + leaveNext);
            }
            // The badge is shown only when both the image and the name are present; qc_level_tag01
            // is passed as the drawable argument to the loader.
            if (mIntegral.getLevelImg() != null && mIntegral.getLevelName() != null) {
                level_tag.setText(mIntegral.getLevelName());
                ImageLoader.getImageViewLoad(level_tag_image, mIntegral.getLevelImg(), R.mipmap.qc_level_tag01);
            }

        } else {

            mRoundProgressBar2.setProgress(0, "Lv." + 0);

        }

        setWebData();
    }

    public void setWebData() {

    }


    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        sllv_top = (ScrollView) findViewById(R.id.sllv_all_data);
        level_tag_image = (ImageView) findViewById(R.id.im_level_tag_image);
        level_tag = (TextView) findViewById(R.id.tv_level_tag);
        nick = (TextView) findViewById(R.id.tv_user_name);
        next_score = (TextView) findViewById(R.id.tv_next_score);

        tcontent_show = (TextView) findViewById(R.id.tv_content_show);
        mlist = (WrapListView) findViewById(R.id.lv_list);
        madapter = new DengJiAdapter(this);

        mlist.setAdapter(madapter);
        mRoundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);


        top_text.setText("我的等级");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("等级说明");

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getcodetother(position);
            }
        });
    }


    /**
     * Rows -1 and 0 open TypeIndexActivity, and rows 1 to 3 open HomeActivity with "fragmentitem"
     * set to "origin". Any other position leaves intent null, so nothing starts.
     */
    public void getcodetother(int position) {
        Intent intent = null;
        switch (position) {
            case -1:
                intent = new Intent(this, TypeIndexActivity.class);
                break;
            case 0:
                intent = new Intent(this, TypeIndexActivity.class);
                break;
            case 1:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragmentitem", "origin");

                break;

            case 2:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragmentitem", "origin");
                break;
            case 3:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragmentitem", "origin");
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                // The level explanation opens in ShowWebStoreActivity under the title "等级说明".
                url = "http://app.service.example:8083/tsAPI/pro/proShare.do";
                Intent intent = new Intent(this, ShowWebStoreActivity.class);
                // Both extras are set and the activity is started only when url is non-empty.
                if (url != null && !url.equals("")) {
                    intent.putExtra("url", url);
                    intent.putExtra("title", "等级说明");
                    startActivity(intent);
                }


                break;
            default:
                break;
        }
    }

    private void getLeverData() {
        String uid = "";
        try {
            // A null user throws here; the exception is caught and the request is sent with uid
            // "".
            uid = user.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginNet.api_djInfo(this, uid, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    mIntegral = Integral.objectFromData(data, "data");
                    // A null parse result is reported as empty data (message 1) rather than being
                    // drawn.
                    if (mIntegral != null && !mIntegral.equals("")) {
                        // The two messages are posted with the same 100 ms delay, so they are
                        // handled in posting order: the header updates before the list is filled.
                        handler.sendEmptyMessageDelayed(0, 100);
                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }

        });
    }


}

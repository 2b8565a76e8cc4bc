package com.talrivik.tosing.module.ui.personal.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.ui.store.EmojiPackageList;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseMusicFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.Jpuls;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.login.LoginActivityOther;
import com.talrivik.tosing.module.ui.personal.ApplyMicroPhoneActivity;
import com.talrivik.tosing.module.ui.personal.MyAccountActivityNew;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.personal.PersonalInfoEdot;
import com.talrivik.tosing.module.ui.personal.PersonalMessageActivity;
import com.talrivik.tosing.module.ui.personal.SignActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.talrivik.tosing.module.ui.personal.setting.SettingIndex;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentPersonal extends BaseMusicFragment implements View.OnClickListener {

    private ImageView personal_sign_in;
    private TextView personal_top_show;
    private RelativeLayout personal_info_edit;
    private TextView personal_id_text;
    private LinearLayout personal_home_page;
    private LinearLayout personal_individual_account;
    private LinearLayout personal_expression_store;
    private LinearLayout personal_apply_teana;
    private LinearLayout personal_setting;
    private RelativeLayout no_login;
    private Button lgoin_to;
    private CircleImageView personal_head_icom;
    private TextView personal_nick;
    private int ImageOnFail = R.mipmap.singer_def_icom;
    private TextView personal_grade_number;
    private TextView personal_message_numb;
    private int message_number = 0;
    private ImageView personal_message;
    private String nick = null;
    private String grade = null;
    Jpuls mJpuls = null;
    String responsemsg = "请求数据为空";//返回错误信息
    private ImageView level_tag_image;
    private TextView level_tag;
    private TextView right_text;
    private ImageView login_nex;

    private User user;
    Serializable emoji;
    /** false until the first onResume, which follows initViews' own fetch of the counts */
    private boolean resumedBefore;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;

            case 0:
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                //当消息数量大于0的时候显示消息数量“.”
                message_number = mJpuls.getFsnum() + mJpuls.getHfnum() + mJpuls.getPlnum() + mJpuls.getScnum() + mJpuls.getXhnum() + mJpuls.getZfnum() + mJpuls.getXtnum();
                messageNumbShow();
                break;

            default:
                break;
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_index;
    }

    @Override
    protected void initViews() {
        level_tag_image = (ImageView) root.findViewById(R.id.im_level_tag_image);
        level_tag = (TextView) root.findViewById(R.id.tv_level_tag);
        right_text = (TextView) root.findViewById(R.id.back_next_left);
        personal_sign_in = (ImageView) root.findViewById(R.id.back_last);
        personal_message = (ImageView) root.findViewById(R.id.back_next);
        personal_message_numb = (TextView) root.findViewById(R.id.action_white_spot);
        personal_top_show = (TextView) root.findViewById(R.id.center_text);
        personal_info_edit = (RelativeLayout) root.findViewById(R.id.sef_info_edit);
        login_nex = (ImageView) root.findViewById(R.id.had_login_nex);
        personal_id_text = (TextView) root.findViewById(R.id.self_id_textt);
        personal_home_page = (LinearLayout) root.findViewById(R.id.self_home_page);
        personal_individual_account = (LinearLayout) root.findViewById(R.id.self_individual_account);
        personal_expression_store = (LinearLayout) root.findViewById(R.id.self_expression_store);
        personal_apply_teana = (LinearLayout) root.findViewById(R.id.self_apply_teana);
        personal_setting = (LinearLayout) root.findViewById(R.id.self_setting);
        personal_head_icom = (CircleImageView) root.findViewById(R.id.self_head_icom);
        personal_nick = (TextView) root.findViewById(R.id.self_nick);
        personal_grade_number = (TextView) root.findViewById(R.id.self_grade_number);
        no_login = (RelativeLayout) root.findViewById(R.id.rl_no_login);
        no_login = (RelativeLayout) root.findViewById(R.id.rl_no_login);
        lgoin_to = (Button) root.findViewById(R.id.bt_lgoin_to);

        personal_sign_in.setVisibility(View.GONE);
        personal_top_show.setText(R.string.mine);
        personal_message.setOnClickListener(this);
        right_text.setVisibility(View.GONE);


        personal_message.setImageResource(R.mipmap.personal_message_top);
        personal_message.setVisibility(View.VISIBLE);
        lgoin_to.setOnClickListener(this);
        personal_info_edit.setOnClickListener(this);
        personal_sign_in.setOnClickListener(this);
        personal_home_page.setOnClickListener(this);
        personal_individual_account.setOnClickListener(this);
        personal_expression_store.setOnClickListener(this);
        personal_apply_teana.setOnClickListener(this);
        personal_setting.setOnClickListener(this);
        personal_head_icom.setOnClickListener(this);

        getAllData();
    }

    @Override
    public int setId() {
        return R.id.top_choose_floating4;
    }

    @Override
    protected void initEvents() {


    }

    @Override
    protected void initData() {
        messageNumbShow();
        loginedIs();
    }

    public void gettheAllData() {
        getAllData();
    }

    public void loginedIs() {
        if (BaseApplication.islogined()) {
            no_login.setVisibility(View.GONE);
            personal_info_edit.setVisibility(View.VISIBLE);
            login_nex.setVisibility(View.VISIBLE);
            personal_sign_in.setVisibility(View.VISIBLE);
            personal_head_icom.setEnabled(true);
            user = BaseApplication.getUser_2();
            if(user!=null&&user.getIsqd()!=null&&user.getIsqd().equals("0")){
                personal_sign_in.setImageResource(R.mipmap.personal_signin_done);

            }else if(user!=null&&user.getIsqd()!=null&&user.getIsqd().equals("1")){
                personal_sign_in.setImageResource(R.mipmap.personal_signin_no);

            }else{
                personal_sign_in.setImageResource(R.mipmap.personal_signin_no);

            }
        } else {
            no_login.setVisibility(View.VISIBLE);
            personal_info_edit.setVisibility(View.GONE);
            login_nex.setVisibility(View.GONE);
            personal_sign_in.setVisibility(View.GONE);
            personal_head_icom.setImageResource(ImageOnFail);
            personal_head_icom.setEnabled(false);
        }
        if (BaseApplication.islogined()) {
            personal_nick.setText(BaseApplication.getUser_2().getName());
            String num = getResources().getString(R.string.quchang_num);//拼接语句
            personal_id_text.setText(num + user.getMyId());
            level_tag.setText(user.getLevelName());
            ImageLoader.getImageViewLoad(level_tag_image, user.getLevelImg(), R.mipmap.qc_level_tag01);
            personal_grade_number.setText("Lv." + BaseApplication.getUser_2().getLevel());
            ImageLoader.getImageViewLoad(personal_head_icom, BaseApplication.getUser_2().getImgHeadUrl(), ImageOnFail);
        }
    }

    /**
     * 消息数量控制
     */
    private void messageNumbShow() {
        if (message_number > 0) {
            personal_message_numb.setVisibility(View.VISIBLE);
        } else {
            personal_message_numb.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        messageNumbShow();
        loginedIs();
        //登录后回到首页时刷新消息数量（第一次显示时 initViews 已获取）
        if (BaseApplication.islogined() && resumedBefore) {
            gettheAllData();
        }
        resumedBefore = true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:

                Intent intent0 = new Intent(getActivity(), SignActivity.class);
                startActivity(intent0);
                break;
            case R.id.self_head_icom:
            case R.id.sef_info_edit:
                Intent intent = new Intent(getActivity(), PersonalInfoEdot.class);
                startActivity(intent);
                break;
            case R.id.bt_lgoin_to:
                Intent intent1 = new Intent(getActivity(), LoginActivityOther.class);
                startActivity(intent1);

                break;
            case R.id.self_home_page:
                //我的个人主页
                user = BaseApplication.getUser_2();
                if (user == null || user.equals("")) {
                    LoginedDialog.loginedcheck(getActivity());
                    break;
                }
                Intent intent4 = new Intent(getActivity(), PersonalActivity.class);
                startActivity(intent4);
                break;
            case R.id.self_individual_account:
                user = BaseApplication.getUser_2();
                if (user == null || user.equals("")) {
                    LoginedDialog.loginedcheck(getActivity());
                    break;
                }
                Intent intent5 = new Intent(getActivity(), MyAccountActivityNew.class);
                startActivity(intent5);
                break;
            case R.id.self_expression_store:
                 intentBQMM();

                break;
            case R.id.self_apply_teana:
                user = BaseApplication.getUser_2();
                if (user == null || user.equals("")) {
                    LoginedDialog.loginedcheck(getActivity());

                    break;
                }
                Intent intent7 = new Intent(getActivity(), ApplyMicroPhoneActivity.class);
                startActivity(intent7);


                break;
            case R.id.self_setting:

                Intent intent8 = new Intent(getActivity(), SettingIndex.class);
                startActivity(intent8);

                break;
            case R.id.back_next:
                //先判断有木有登录
                user = BaseApplication.getUser_2();
                if (user == null || user.equals("")) {
                    LoginedDialog.loginedcheck(getActivity());
                    break;
                }
                message_number = 0;
                personal_message_numb.setVisibility(View.GONE);

                Intent intent9 = new Intent(getActivity(), PersonalMessageActivity.class);
                startActivity(intent9);

                break;
            default:
                break;
        }

    }

    //BQMM表情商店跳转
    public void intentBQMM() {


        Intent it = new Intent(getActivity(), EmojiPackageList.class);
        getActivity().startActivity(it);

    }

    public void getAllData() {
        if (user == null || user.equals("")) {
            user = BaseApplication.getUser_2();
        }
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        if (!uid.equals("")) {
            PersonalNet.api_tsMsgNum(getActivity(), uid, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();//接收返回结果类型
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);//转换成返回结果中的code
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                        mJpuls = Jpuls.objectFromData(data, "data");
                        if (mJpuls != null && !(mJpuls.equals(""))) {

                            handler.sendEmptyMessageDelayed(2, 100);

                        } else {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        //获取返回错误信息
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            });
        }
    }


}

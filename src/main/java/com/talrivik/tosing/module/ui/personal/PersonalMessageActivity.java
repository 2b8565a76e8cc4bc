package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Jpuls;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 个人信息  消息
 */
public class PersonalMessageActivity extends BaseActivity implements View.OnClickListener{
    private ImageView personal_back;
    private ImageView personal_message;
    private TextView personal_top_show;

    private TextView right_text;

    //粉丝 评论 回复 鲜花 点赞
    private LinearLayout personal_message_fans,personal_message_pinglun,personal_message_repy,personal_message_flowers,personal_message_dianzan;
    //收藏 转发 系统消息
    private LinearLayout personal_message_collection,personal_message_forwarding,personal_message_system;
    //显示几条消息
    private TextView tv_numb1,tv_numb2,tv_numb3,tv_numb4,tv_numb5,tv_numb6,tv_numb7,tv_numb8;
    //各类消息的选择框
    private CheckBox fans_check,pinglun_check,repy_check,flowers_check,dianzan_check,
                     collection_check,forwarding_check,system_check,select_all;
    private TextView edit_read;

    private LinearLayout show_seleck_all;
    private boolean fans_boolean=false,pinglun_boolean=false,repy_boolean=false,flowers_boolean=false,dianzan_boolean=false,
                    collection_boolean=false,forwarding_boolean=false,system_boolean=false;
    //true时点击条目进入列表，false时处于选择模式
    private boolean havndread=true;
    private int numb1,numb2,numb3,numb4,numb5,numb6,numb7,numb8;
    User user=null;
    Jpuls mJpuls=null;
    String responsemsg="请求数据为空";

    @Override
    public void handMsg(Message msg) {
        switch (msg.what){
            case 0:
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                havndread=false;
                selectToRead();
                break;

            case -1:
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message);
        initView();
        initData();
        //获取个人消息的几个数字
        getAllData();
    }


    private void initData() {
        if(mJpuls!=null){
            numb1=mJpuls.getFsnum();
            numb2=mJpuls.getPlnum();
            numb3=mJpuls.getHfnum();
            numb4=mJpuls.getXhnum();
            numb5=mJpuls.getScnum();
            numb6=mJpuls.getScnum();
            numb7=mJpuls.getZfnum();
            numb8=mJpuls.getXtnum();
        }
        showPoint();

    }

    //显示各条消息条数
    private void showPoint(){
      if(numb1>0){
          if(numb1>99){numb1=99;}
          tv_numb1.setVisibility(View.VISIBLE);
          tv_numb1.setText(""+numb1);
      }else {
          tv_numb1.setVisibility(View.GONE);
      }
        if(numb2>0){
            if(numb2>99){numb2=99;}
            tv_numb2.setVisibility(View.VISIBLE);
            tv_numb2.setText(""+numb2);
        }else {
            tv_numb2.setVisibility(View.GONE);
        }
        if(numb3>0){
            if(numb3>99){numb3=99;}
            tv_numb3.setVisibility(View.VISIBLE);
            tv_numb3.setText(""+numb3);
        }else {
            tv_numb3.setVisibility(View.GONE);
        }
        if(numb4>0){
            if(numb4>99){numb4=99;}
            tv_numb4.setVisibility(View.VISIBLE);
            tv_numb4.setText(""+numb4);
        }else {
            tv_numb4.setVisibility(View.GONE);
        }
        if(numb5>0){
            if(numb5>99){numb5=99;}
            tv_numb5.setVisibility(View.VISIBLE);
            tv_numb5.setText(""+numb5);
        }else {
            tv_numb5.setVisibility(View.GONE);
        }
        if(numb6>0){
            if(numb6>99){numb6=99;}
            tv_numb6.setVisibility(View.VISIBLE);
            tv_numb6.setText(""+numb6);
        }else {
            tv_numb6.setVisibility(View.GONE);
        }
        if(numb7>0){
            if(numb7>99){numb7=99;}
            tv_numb7.setVisibility(View.VISIBLE);
            tv_numb7.setText(""+numb7);
        }else {
            tv_numb7.setVisibility(View.GONE);
        }
        if(numb8>0){
            if(numb8>99){numb8=99;}
            tv_numb8.setVisibility(View.VISIBLE);
            tv_numb8.setText(""+numb8);
        }else {
            tv_numb8.setVisibility(View.GONE);
        }

    }

    private void initView() {
        personal_back=(ImageView)findViewById(R.id.back_last);
        personal_message=(ImageView)findViewById(R.id.back_next);
        personal_top_show=(TextView)findViewById(R.id.center_text);

        right_text=(TextView)findViewById(R.id.back_next_left);
         //粉丝 评论 回复 鲜花 点赞
        personal_message_fans=(LinearLayout)findViewById(R.id.self_new_fans);
        personal_message_pinglun=(LinearLayout)findViewById(R.id.self_pinglun);
        personal_message_repy=(LinearLayout)findViewById(R.id.self_repy);
        personal_message_flowers=(LinearLayout)findViewById(R.id.self_flowers);
        personal_message_dianzan=(LinearLayout)findViewById(R.id.self_dianzan);
                    //收藏 转发 系统消息
        personal_message_collection=(LinearLayout)findViewById(R.id.ll_self_collection);
        personal_message_forwarding=(LinearLayout)findViewById(R.id.ll_self_forwarding);
        personal_message_system=(LinearLayout)findViewById(R.id.ll_self_system);
                     //显示几条消息
        tv_numb1=(TextView)findViewById(R.id.self_personal_fans_point);
        tv_numb2=(TextView)findViewById(R.id.self_personal_pinglun_point);
        tv_numb3=(TextView)findViewById(R.id.self_personal_repy_point);
        tv_numb4=(TextView)findViewById(R.id.self_personal_flowers_point);
        tv_numb5=(TextView)findViewById(R.id.self_personal_dianzan_point);
        tv_numb6=(TextView)findViewById(R.id.self_personal_collection_point);
        tv_numb7=(TextView)findViewById(R.id.self_personal_forwarding_point);
        tv_numb8=(TextView)findViewById(R.id.self_personal_system_point);
        //各类消息的选择框
        fans_check=(CheckBox)findViewById(R.id.bt_fans_check);
        pinglun_check=(CheckBox)findViewById(R.id.bt_pinglun_check);
        repy_check=(CheckBox)findViewById(R.id.bt_repy_check);
        flowers_check=(CheckBox)findViewById(R.id.bt_flowers_check);
        dianzan_check=(CheckBox)findViewById(R.id.bt_dianzan_check);
        collection_check=(CheckBox)findViewById(R.id.bt_collection_check);
        forwarding_check=(CheckBox)findViewById(R.id.bt_forwarding_check);
        system_check=(CheckBox)findViewById(R.id.bt_system_check);
        select_all=(CheckBox)findViewById(R.id.activity_edit_select);
        edit_read=(TextView)findViewById(R.id.tv_edit_read);
        show_seleck_all=(LinearLayout)findViewById(R.id.ll_show_seleck_all);


        right_text.setVisibility(View.VISIBLE);
        right_text.setText("标记已读");
        personal_message.setVisibility(View.GONE);

        personal_top_show.setVisibility(View.VISIBLE);
        personal_top_show.setText("消 息");
        //顶部
        personal_back.setOnClickListener(this);
        //各类消息入口
        personal_message_fans.setOnClickListener(this);
        personal_message_pinglun.setOnClickListener(this);
        personal_message_repy.setOnClickListener(this);
        personal_message_flowers.setOnClickListener(this);
        personal_message_dianzan.setOnClickListener(this);
        personal_message_collection.setOnClickListener(this);
        personal_message_forwarding.setOnClickListener(this);
        personal_message_system.setOnClickListener(this);
        right_text.setOnClickListener(this);
        //各类消息的选择框
        fans_check.setOnClickListener(this);
        pinglun_check.setOnClickListener(this);
        repy_check.setOnClickListener(this);
        flowers_check.setOnClickListener(this);
        dianzan_check.setOnClickListener(this);
        collection_check.setOnClickListener(this);
        forwarding_check.setOnClickListener(this);
        system_check.setOnClickListener(this);
        //全选
        select_all.setOnClickListener(this);
        edit_read.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_edit_select://全选
                if(select_all.isChecked()){
                    //全选
                    selectAllCheckBox(true);
                }else{
                    selectAllCheckBox(false);
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.self_new_fans:
                if(havndread) {
                    tv_numb1.setVisibility(View.GONE);
                    numb1=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.bt_fans_check:
                if(fans_check.isChecked()){
                    fans_boolean=true;
                }else{
                    fans_boolean=false;
                }
                break;
            case R.id.self_pinglun:
                if(havndread) {
                    tv_numb2.setVisibility(View.GONE);
                    numb2=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
                break;
            case R.id.bt_pinglun_check:
                if(pinglun_check.isChecked()){
                    pinglun_boolean=true;
                }else{
                    pinglun_boolean=false;
                }
                break;
            case R.id.self_repy:
                if(havndread) {
                    tv_numb3.setVisibility(View.GONE);
                    numb3=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
                break;
            case R.id.bt_repy_check:
                if(repy_check.isChecked()){
                    repy_boolean=true;
                }else{
                    repy_boolean=false;
                }
                break;
            case R.id.self_flowers:
                if(havndread) {
                    tv_numb4.setVisibility(View.GONE);
                    numb4=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "4");
                    startActivity(intent);
                }
                break;
            case R.id.bt_flowers_check:
                if(flowers_check.isChecked()){
                    flowers_boolean=true;
                }else{
                    flowers_boolean=false;
                }
                break;
            case R.id.self_dianzan:
                if(havndread) {
                    tv_numb5.setVisibility(View.GONE);
                    numb5=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "50");
                    startActivity(intent);
                }
                break;
            case R.id.bt_dianzan_check:
                if(dianzan_check.isChecked()){
                    dianzan_boolean=true;
                }else{
                    dianzan_boolean=false;
                }
                break;
            case R.id.ll_self_collection:
                if(havndread) {
                    tv_numb6.setVisibility(View.GONE);
                    numb6=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "5");
                    startActivity(intent);
                }
                break;
            case R.id.bt_collection_check:
                if(collection_check.isChecked()){
                    collection_boolean=true;
                }else{
                    collection_boolean=false;
                }
                break;
            case R.id.ll_self_forwarding:
                if(havndread) {
                    tv_numb7.setVisibility(View.GONE);
                    numb7=0;
                    Intent intent = new Intent(this, PersonalMessageDatalist.class);
                    intent.putExtra("type", "6");
                    startActivity(intent);
                }
                break;
            case R.id.bt_forwarding_check:
                if(forwarding_check.isChecked()){
                    forwarding_boolean=true;
                }else{
                    forwarding_boolean=false;
                }
                break;
            case R.id.ll_self_system:
                if(havndread) {
                    tv_numb8.setVisibility(View.GONE);
                    numb8=0;
                    Intent intent = new Intent(this, PersonalMessageSystem.class);
                    startActivity(intent);
                }
                break;
            case R.id.bt_system_check:
                if(system_check.isChecked()){
                    system_boolean=true;
                }else{
                    system_boolean=false;
                }
                break;
            case R.id.tv_edit_read://一键已读
                sendhadread();
                break;
            case R.id.back_next_left://标记已读
                showCheckBox();
                break;
        }
    }



    //消息选中已读(数字清空)
    private void selectToRead(){
        //符合条件的消息清空
        readOclick();
        //选项全选去掉
        selectAllCheckBox(false);
        select_all.setChecked(false);
        //选择框隐藏
        showCheckBox();
    }



    //选中类型
    private String getOclicked(){
        String type="";
        if(fans_boolean){
            type+="1,";
        }
        if(pinglun_boolean){
            type+="2,";
        }
        if(repy_boolean){
            type+="3,";
        }
        if(flowers_boolean){
            type+="4,";
        }
        if(dianzan_boolean){
            type+="50,";
        }
        if(collection_boolean){
            type+="5,";
        }
        if(forwarding_boolean){
            type+="6,";
        }
        if(system_boolean){
            type+="10,";
        }
      return type;
    }


    //符合条件的消息清空
    private void readOclick(){
        if(fans_boolean){
            numb1=0;
        }
        if(pinglun_boolean){
            numb2=0;
        }
        if(repy_boolean){
            numb3=0;
        }
        if(flowers_boolean){
            numb4=0;
        }
        if(dianzan_boolean){
            numb5=0;
        }
        if(collection_boolean){
            numb6=0;
        }
        if(forwarding_boolean){
            numb7=0;
        }
        if(system_boolean){
            numb8=0;
        }
        showPoint();
    }




    //全选反选
    private void selectAllCheckBox(boolean isSelect){
        fans_check.setChecked(isSelect);
        pinglun_check.setChecked(isSelect);
        repy_check.setChecked(isSelect);
        flowers_check.setChecked(isSelect);
        dianzan_check.setChecked(isSelect);
        collection_check.setChecked(isSelect);
        forwarding_check.setChecked(isSelect);
        system_check.setChecked(isSelect);
        fans_boolean=isSelect;
        pinglun_boolean=isSelect;
        repy_boolean=isSelect;
        flowers_boolean=isSelect;
        dianzan_boolean=isSelect;
        collection_boolean=isSelect;
        forwarding_boolean=isSelect;
        system_boolean=isSelect;
    }

    //选择框显示
    private void showCheckBox(){
        if(havndread) {
            havndread=false;
            fans_check.setVisibility(View.VISIBLE);
            pinglun_check.setVisibility(View.VISIBLE);
            repy_check.setVisibility(View.VISIBLE);
            flowers_check.setVisibility(View.VISIBLE);
            dianzan_check.setVisibility(View.VISIBLE);
            collection_check.setVisibility(View.VISIBLE);
            forwarding_check.setVisibility(View.VISIBLE);
            system_check.setVisibility(View.VISIBLE);
            show_seleck_all.setVisibility(View.VISIBLE);
        }else{
            havndread=true;
            fans_check.setVisibility(View.GONE);
            pinglun_check.setVisibility(View.GONE);
            repy_check.setVisibility(View.GONE);
            flowers_check.setVisibility(View.GONE);
            dianzan_check.setVisibility(View.GONE);
            collection_check.setVisibility(View.GONE);
            forwarding_check.setVisibility(View.GONE);
            system_check.setVisibility(View.GONE);
            show_seleck_all.setVisibility(View.GONE);
        }
    }



    /**
     * 获取各类消息条数
     */
    public void getAllData() {
        if(user==null||user.equals("")){
            user=BaseApplication.getUser_2();
        }
        String uid="";
        if(user!=null){uid=user.getId();}
        showProgressDialog("正在请求数据..",true);
        String deviceId=""+AppUtil.getdeviceid(this);

        PersonalNet.api_tsMsgNum(this,uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data=response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);//请求成功
                    mJpuls=Jpuls.objectFromData(data, "data");
                    if(mJpuls==null||mJpuls.equals("")){handler.sendEmptyMessageDelayed(1, 100);}
                } else {
                    responsemsg=JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }

            }
        });


    }


    /**
     * 将选中类型的消息标记为已读
     */
    public void sendhadread() {
        if(user==null||user.equals("")){
            user=BaseApplication.getUser_2();
        }
        String uid="";
        if(user!=null){uid=user.getId();}
        if(uid.equals("")){toast("登录出错");return;}
        String typevalue=getOclicked();
        if(typevalue==null||typevalue.length()<=0){
            toast("请选择相关内容");return;
        }
        showProgressDialog("正在请求数据..",true);
        PersonalNet.api_hasRead(this,uid,typevalue, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data=response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    handler.sendEmptyMessageDelayed(2, 1000);//请求成功
                } else {
                    responsemsg=JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }

            }
        });
    }












}

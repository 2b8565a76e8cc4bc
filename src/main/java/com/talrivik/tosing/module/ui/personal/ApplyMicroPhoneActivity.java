/*
 * Lets the signed-in user check and apply for the 麦分子 status. On creation it queries the status
 * through PersonalNet.api_isMfz and shows either the apply button or the done button; tapping
 * apply calls api_applyMfz. Both network callbacks run off the UI thread, so they store results in
 * the shared fields netdata and responsemsg and post what-codes to the inherited handler, which
 * handMsg switches on to update the screen. Without a user id, both calls show the login prompt
 * instead.
 */
package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.talrivik.tosing.module.ui.personal.useredit.DengJiActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMicroPhoneActivity extends BaseActivity implements View.OnClickListener {

	private ImageView bt_back;
	private TextView top_text;
	private ImageView bt_right;
	private TextView right_text;
	private User user=null;
	private TextView to_dengji;
	private Button apply_now;
	String responsemsg=null;
	boolean ismfz=false;
	private Button ismfz_now;
	/**
	 * Last queried status: -1 unknown or failed, 0 already applied, 1 may apply; written by the
	 * callback and read when handMsg gets code 2.
	 */
	int netdata=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_apply_microphone);
		initView();
		initData();
		getisMfzData();
	}

	private void initData() {
	}
	@Override
	public void handMsg(Message msg) {
		// Codes: -1 network error while applying, 0 apply succeeded, 1 server message in
		// responsemsg, 2 refresh buttons from netdata.
		switch (msg.what){
			case -1:
				toast("联网登录出现网络异常错误");
				break;
			case 0:
				closeProgressDialog();
				toast("申请成功");
				break;
			case 1:
				AlertDialog dialog=new AlertDialog(ApplyMicroPhoneActivity.this).builder().setMsg(responsemsg)
						.setNegativeButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				dialog.show();
				break;
			case 2:
				// Any netdata other than -1, 0 or 1 leaves both buttons as they are.
				switch (netdata){
					case -1 :
						ismfz_now.setText("获取数据失败");
						ismfz_now.setVisibility(View.VISIBLE);
						apply_now.setVisibility(View.GONE);
						break;
					case 0:
						ismfz=true;
						ismfz_now.setText(R.string.person_apply_done);
						ismfz_now.setVisibility(View.VISIBLE);
						apply_now.setVisibility(View.GONE);
						break;
					case 1:
						ismfz=false;
						ismfz_now.setVisibility(View.GONE);
						apply_now.setVisibility(View.VISIBLE);
						break;
				}
		}
	}
	/**
	 * 视图界面加载
	 */
	private void initView() {
		//找到里层布局
		bt_back= (ImageView)findViewById(R.id.back_last);
		top_text= (TextView) findViewById(R.id.center_text);
		right_text=(TextView) findViewById(R.id.back_next_left);
		bt_right=(ImageView) findViewById(R.id.back_next);
		to_dengji=(TextView)findViewById(R.id.tv_to_dengji);
		apply_now=(Button)findViewById(R.id.bt_apply_now);
		ismfz_now=(Button)findViewById(R.id.bt_apply_done);
		//赋值
		top_text.setText("麦分子");
		right_text.setVisibility(View.GONE);
		right_text.setText("上传");
		//设置监听
		ismfz_now.setOnClickListener(this);
		apply_now.setOnClickListener(this);
		to_dengji.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		right_text.setOnClickListener(this);
		bt_right.setOnClickListener(this);
	}
	private void getisMfzData() {
		String uid=null;
		// A missing user throws here and is caught, leaving uid null so the login prompt is shown.
		try {
			user=BaseApplication.getUser_2();
			uid = user.getId();
		}catch (Exception e){
			e.printStackTrace();
		}
		if (uid!=null&&!uid.equals("")) {
				PersonalNet.api_isMfz(this, uid, new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						LogUtils.sysout("联网登录出现网络异常错误！");
						closeProgressDialog();
						netdata=-1;
						handler.sendEmptyMessageDelayed(2, 10);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						closeProgressDialog();
						// The body can be read only once, so the string is kept for both the code
						// check and the data parse.
						String data = response.body().string();
						LogUtils.sysout("是否是麦分子返回结果:" + data);
						int code = JsonParserFirst.getRetCode(data);
						if (code == 0) {

							try{
								try {
									JSONObject replyJson = new JSONObject(data);
									JSONObject Datajson = new JSONObject(replyJson.getString("data"));
									// If data or isMfz is missing or not JSON, netdata keeps its
									// previous value, which is -1 on the first query and shows the
									// failure text.
									netdata=Integer.parseInt(Datajson.getString("isMfz"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}finally{
							}
							handler.sendEmptyMessageDelayed(2, 100);
						} else {
							responsemsg = JsonParserFirst.getRetMsg(data);
							handler.sendEmptyMessageDelayed(1, 100);
							handler.sendEmptyMessageDelayed(2, 100);
						}
					}
				});
		}else {
			LoginedDialog.loginedcheck(this);
		}
	}

	private void getapplyMfz() {
		String uid=null;
		try {
			user=BaseApplication.getUser_2();
			uid = user.getId();
		}catch (Exception e){
			e.printStackTrace();
		}
		if (uid!=null&&!uid.equals("")) {
			showProgressDialog("正在申请为麦分子",true);
			PersonalNet.api_applyMfz(this, uid, new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					LogUtils.sysout("联网登录出现网络异常错误！");
					closeProgressDialog();
					handler.sendEmptyMessageDelayed(-1, 10);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					closeProgressDialog();
					String data = response.body().string();
					LogUtils.sysout("申请为麦分子返回结果:" + data);
					int code = JsonParserFirst.getRetCode(data);
					if (code == 0) {
						// Success only toasts; the buttons change only after the status is queried
						// again.
						handler.sendEmptyMessageDelayed(0, 100);
					} else {
						responsemsg = JsonParserFirst.getRetMsg(data);
						handler.sendEmptyMessageDelayed(1, 100);
					}
				}
			});
		}else {
			LoginedDialog.loginedcheck(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_last://返回
				finishActivity();
				break;
			case R.id.tv_to_dengji://立即登记
				Intent intent = new Intent(this,DengJiActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_apply_now:
				getapplyMfz();
				break;
			case R.id.bt_apply_done:
				// Re-queries the status, so a failed first load can be retried by tapping the
				// failure text.
				getisMfzData();
			default:
				break;
		}
	}
}

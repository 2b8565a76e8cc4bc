/*
 * Feedback screen with seven checkbox categories, each revealing its own text field when ticked.
 * Ticking updates a matching selectedN flag. The upload label then builds a JSON body from the
 * flagged fields plus the user id and submits it through PersonalNet. The network callbacks post
 * codes -1, 0 or 1 to the handler after a short delay, and handMsg turns them into toasts, closing
 * the screen on success.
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
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈
 */

public class AdviceFeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	private CheckBox check1, check2, check3, check4, check5, check6, check7;
	private CustomEditText centent1, centent2, centent3, centent4, centent5,
			centent6, centent7;
	private ImageView bt_back,bt_right;
	private TextView top_text,right_text;
	private boolean selected1, selected2, selected3, selected4, selected5,
			selected6, selected7, selected8;
	/**
	 * Cached user; filled from BaseApplication on the first submit while still null.
	 */
	User user = null;
// 返回消息
	String responsemsg="请求数据为空";
// 处理返回消息
	@Override
	public void handMsg(Message msg){
		switch (msg.what) {
		case -1:
			toast("联网登录出现网络异常错误");
			break;
		case 0:// 上传成功
			toast("提交成功，谢谢您的反馈！");
			finishActivity();
			break;
		case 1:
			toast(responsemsg);
			break;
		default:
			break;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks views up in this layout, so it must run after setContentView.
		setContentView(R.layout.activity_personal_setting_advice_feedback);
		initView();
		initData();
	}

	private void initData() {
	}

	/**
	 * All clicks route to onClick. The right image has no case there, so its clicks fall to
	 * default and do nothing.
	 */
	private void initView() {
		bt_back= (ImageView) findViewById(R.id.back_last);
		top_text= (TextView) findViewById(R.id.center_text);
		right_text= (TextView) findViewById(R.id.back_next_left);
		bt_right= (ImageView) findViewById(R.id.back_next);
		check1 = (CheckBox) findViewById(R.id.cb_check1);
		check2 = (CheckBox) findViewById(R.id.cb_check2);
		check3 = (CheckBox) findViewById(R.id.cb_check3);
		check4 = (CheckBox) findViewById(R.id.cb_check4);
		check5 = (CheckBox) findViewById(R.id.cb_check5);
		check6 = (CheckBox) findViewById(R.id.cb_check6);
		check7 = (CheckBox) findViewById(R.id.cb_check7);
		centent1 = (CustomEditText) findViewById(R.id.edit_centent1);
		centent2 = (CustomEditText) findViewById(R.id.edit_centent2);
		centent3 = (CustomEditText) findViewById(R.id.edit_centent3);
		centent4 = (CustomEditText) findViewById(R.id.edit_centent4);
		centent5 = (CustomEditText) findViewById(R.id.edit_centent5);
		centent6 = (CustomEditText) findViewById(R.id.edit_centent6);
		centent7 = (CustomEditText) findViewById(R.id.edit_centent7);
		top_text.setText(R.string.feedback);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText(R.string.upload);
		check1.setOnClickListener(this);
		check2.setOnClickListener(this);
		check3.setOnClickListener(this);
		check4.setOnClickListener(this);
		check5.setOnClickListener(this);
		check6.setOnClickListener(this);
		check7.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		right_text.setOnClickListener(this);
		bt_right.setOnClickListener(this);
	}

	/**
	 * Returns vipId plus a contentN entry for each flagged category, reading the selectedN flags
	 * rather than the checkboxes. A flagged field with blank text still adds an empty string.
	 * Ticking categories 2 and 5 gives three keys. Any JSON error returns null.
	 */
	private JSONObject getOclicked(String vipid) {
		JSONObject v = null;
		try {
			v = new JSONObject();
			new JSONArray();
			v.put("vipId", vipid);
			if (selected1) {
				centent1.getText().toString().trim();
				v.put("content1", centent1.getText().toString().trim());
			}
			if (selected2) {
				v.put("content2",centent2.getText().toString().trim());
			}
			if (selected3) {
				v.put("content3",centent3.getText().toString().trim());
			}
			if (selected4) {
				v.put("content4",centent4.getText().toString().trim());
			}
			if (selected5) {
				v.put("content5",centent5.getText().toString().trim());
			}
			if (selected6) {
				v.put("content6",centent6.getText().toString().trim());
			}
			if (selected7) {
				v.put("content7",centent7.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Each checkbox case shows or hides its field and copies the checked state into selectedN,
		// which getOclicked reads.
		switch (v.getId()) {
		case R.id.back_last:
			finishActivity();
			break;
		case R.id.cb_check1:
			if (this.check1.isChecked()) {
				centent1.setVisibility(View.VISIBLE);
				selected1 = true;
			} else {
				centent1.setVisibility(View.GONE);
				selected1 = false;
			}
			break;
		case R.id.cb_check2:
			if (this.check2.isChecked()) {
				centent2.setVisibility(View.VISIBLE);
				selected2 = true;
			} else {
				centent2.setVisibility(View.GONE);
				selected2 = false;
			}
			break;
		case R.id.cb_check3:
			if (this.check3.isChecked()) {
				centent3.setVisibility(View.VISIBLE);
				selected3 = true;
			} else {
				centent3.setVisibility(View.GONE);
				selected3 = false;
			}
			break;
		case R.id.cb_check4:
			if (this.check4.isChecked()) {
				centent4.setVisibility(View.VISIBLE);
				selected4 = true;
			} else {
				centent4.setVisibility(View.GONE);
				selected4 = false;
			}
			break;
		case R.id.cb_check5:
			if (this.check5.isChecked()) {
				centent5.setVisibility(View.VISIBLE);
				selected5 = true;
			} else {
				centent5.setVisibility(View.GONE);
				selected5 = false;
			}
			break;
		case R.id.cb_check6:
			if (this.check6.isChecked()) {
				centent6.setVisibility(View.VISIBLE);
				selected6 = true;
			} else {
				centent6.setVisibility(View.GONE);
				selected6 = false;
			}
			break;
		case R.id.cb_check7:
			if (this.check7.isChecked()) {
				centent7.setVisibility(View.VISIBLE);
				selected7 = true;
			} else {
				centent7.setVisibility(View.GONE);
				selected7 = false;
			}
			break;
		// The upload label, not the right image, triggers submission.
		case R.id.back_next_left: // 发送反馈信息到后台
                sendhadread();
			break;
		default:
			break;
		}
	}

	public void sendhadread() {

		if (user == null || user.equals("")) {
			user = BaseApplication.getUser_2();
		}
		// A missing user leaves uid empty, which stops the submit with a login-error toast.
		String uid = "";
		if (user != null) {
			uid = user.getId();
		}
		if (uid.equals("")) {
			toast("登录出错");
		} else {
			JSONObject typevalue = getOclicked(uid);
			// vipId is always present, so one key or fewer means no category was ticked.
			if (typevalue == null || typevalue.length()<=1) {
				toast("请选择相关内容");
			} else {
				//发请求
				showProgressDialog("正在请求数据..", true);
				// Both callbacks close the progress dialog and reach the UI only through handler
				// codes.
				PersonalNet.api_submitYJ(this, uid, typevalue,
						new okhttp3.Callback() {

							@Override
							public void onFailure(Call call, IOException e) {
								LogUtils.sysout("联网登录出现网络异常错误！");
								handler.sendEmptyMessageDelayed(-1, 1000);
								closeProgressDialog();
							}

							@Override
							public void onResponse(Call call, Response response)
									throws IOException {
								closeProgressDialog();
								// The body is read once as text, and its return code picks message
								// 0 or 1.
								String  data=response.body().string();
								LogUtils.sysout("登录返回结果:" + data);
								int num = JsonParserFirst.getRetCode(data);
								if ( num==0) {
									handler.sendEmptyMessageDelayed(0, 1000);
								} else {
									// A non-zero code stores the server's message in responsemsg
									// before code 1 is posted, so handMsg can show it.
									responsemsg = JsonParserFirst.getRetMsg(data);
									handler.sendEmptyMessageDelayed(1, 100);
								}
							}
						});
			}

		}
	}
}

/*
 * Runs the sign-up screen: the user enters a phone number, an SMS code, an optional invite code
 * and a password twice, then submits. Text watchers and the agreement checkbox only recolour the
 * submit button, and the click handler re-checks every field itself before calling the register
 * API. OkHttp callbacks never touch the finishing logic directly: they store data in the shared
 * fields uid and responsemsg and post what-codes to handler, which handMsg dispatches. A
 * successful code request starts a 60-second countdown through repeated message 101. A successful
 * registration posts 100, which runs auto-login, whose success posts 0 to close the screen.
 */
package com.talrivik.tosing.module.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.utils.ViewUtil;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.SingDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.jpush.JPushManager;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends BaseActivity implements OnClickListener {
	private ImageView bt_back;
	private ImageView bt_right;
	private CheckBox cb_accept;
	private Button chang_done;
	private CustomEditText et_phone;
	private CustomEditText et_pwd;
	private CustomEditText et_pwd2;
	private CustomEditText et_yzm;
	private CustomEditText et_yqm;
	private TextView tv_getyzm;
	private ImageButton show_pwd;
	private ImageButton show_pwd2;
	private TextView top_text;
	private TextView show_xieyi;
	private SingDialog singDialog;
	/**
	 * True while the first password is masked. Each tap on show_pwd flips it after switching the
	 * transformation method, so the icon and the masking stay paired.
	 */
	private boolean isHidden = true;
	private boolean isHidden2 = true;
	/**
	 * Each of these four flags means its field has reached the minimum length its watcher checks
	 * (phone 11, code 4, each password 6). Together with the checkbox they only choose the submit
	 * button background, and onClick does not read them.
	 */
	private boolean bl_phone = false;
	private boolean bl_yzm = false;
	private boolean bl_pwd1 = false;
	private boolean blpwd2 = false;
	private String validCode = null;
	private String yaoqm;
	/**
	 * Nothing in this screen assigns lng or lat, and handApi_register sends the coordinates held
	 * by BaseApplication instead of these parameters.
	 */
	private String lng = null;
	private String lat = null;
	/**
	 * Seconds left in the resend countdown. Message 101 decrements it, and it goes back to 60 when
	 * it reaches zero, so each new countdown starts full.
	 */
	private int count = 60;
	/**
	 * Gate against sending duplicate code requests. It is cleared on tap and set again only on
	 * request failure, an error reply, the end of the countdown, or a phone number refused before
	 * any request.
	 */
	private boolean tv_getyzm_boolean = true;

	/**
	 * Dispatches the codes posted by the network callbacks and the countdown. 0 closes the screen,
	 * 1 toasts responsemsg, 100 starts auto-login with uid, and 101 advances the countdown by one
	 * second.
	 */
	@Override
	public void handMsg(Message msg) {
		switch (msg.what) {
			case 0:
				finishActivity();
				break;
			case 1:
				toast(responsemsg);
				break;

			case 100:
				// uid starts as an empty string and is set only when the register reply parses. If
				// parsing fails on a first attempt, message 100 does nothing.
				if (uid != null && !uid.equals("")) {
					handApi_autoLogin(uid);
				}
				break;
			case 101:
				// Each tick re-posts itself one second later. From 60 the label shows 59秒, 58秒 and
				// so on, and the sixtieth tick reaches 0. That tick resets count, reopens the
				// code-request gate and stops posting, which ends the loop.
				count--;
				if (count == 0) {
					count = 60;
					tv_getyzm_boolean = true;
					tv_getyzm.setText("重新发送");
				} else {
					tv_getyzm.setText(count + "秒");
					handler.sendEmptyMessageDelayed(101, 1000);
				}
				break;
		}
	}

	/**
	 * Replaced by the user built from the auto-login reply.
	 */
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		user = new User();
		initView();
	}

	/**
	 * Binds the views, restricts phone, invite code and SMS code to numeric input, masks both
	 * passwords, and wires the listeners. These listeners keep the show/hide icons and the submit
	 * button colour in step with the fields.
	 */
	private void initView() {
		bt_right = (ImageView) findViewById(R.id.back_next);
		et_phone = (CustomEditText) findViewById(R.id.login_phone);
		et_yqm = (CustomEditText) findViewById(R.id.register_yqm);
		et_pwd = (CustomEditText) findViewById(R.id.login_pdw1);
		show_pwd = (ImageButton) findViewById(R.id.button1);
		et_pwd2 = (CustomEditText) findViewById(R.id.login_pdw2);
		show_pwd2 = (ImageButton) findViewById(R.id.button2);
		et_yzm = (CustomEditText) findViewById(R.id.login_checknum);
		tv_getyzm = (TextView) findViewById(R.id.bt_get_check);
		bt_back = (ImageView) findViewById(R.id.back_last);
		top_text = (TextView) findViewById(R.id.center_text);
		chang_done = (Button) findViewById(R.id.bt_login_register);
		cb_accept = (CheckBox) findViewById(R.id.cb_register_xieyi);
		show_xieyi = (TextView) findViewById(R.id.tv_register_show_xieyi);

		// Starting checked means the agreement never holds back the active colour until the user
		// unchecks it.
		cb_accept.setChecked(true);
		et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_yqm.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_yzm.setInputType(InputType.TYPE_CLASS_NUMBER);

		show_pwd.setImageResource(R.mipmap.pwd_invisible);
		show_pwd2.setImageResource(R.mipmap.pwd_invisible);
		top_text.setText("注册");
		ViewUtil.setHintSize(et_phone, "请输入手机号", 16);
		ViewUtil.setHintSize(et_yzm, "请输入短信验证码", 16);
		ViewUtil.setHintSize(et_yqm, "请输入邀请码（选填项）", 16);
		ViewUtil.setHintSize(et_pwd, "设置登录密码", 16);
		ViewUtil.setHintSize(et_pwd2, "重复登录密码", 16);
		et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());

		bt_right.setVisibility(View.GONE);
		tv_getyzm.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		chang_done.setOnClickListener(this);
		show_xieyi.setOnClickListener(this);

		// 显示/隐藏密码
		show_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHidden) {
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					show_pwd.setImageResource(R.mipmap.pwd_visible);
				} else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					show_pwd.setImageResource(R.mipmap.pwd_invisible);
				}
				isHidden = !isHidden;
				et_pwd.postInvalidate();
				// The transformation switch is followed by moving the cursor past the last
				// character, so typing continues at the end of the password.
				CharSequence charSequence = et_pwd.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		// 显示/隐藏密码
		show_pwd2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isHidden2) {
					et_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					show_pwd2.setImageResource(R.mipmap.pwd_visible);
				} else {
					et_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					show_pwd2.setImageResource(R.mipmap.pwd_invisible);
				}
				isHidden2 = !isHidden2;
				et_pwd2.postInvalidate();
				CharSequence charSequence = et_pwd2.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable str) {
				// A short phone number dims the button right away. Only when all four flags and
				// the checkbox hold does the button turn solid red. For example, 11 digits, a
				// 4-digit code and two 6-character passwords give red, and deleting one password
				// character dims it again.
				if (str.length() >= 11) {
					bl_phone = true;
				} else {
					bl_phone = false;
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
				}

				if (bl_phone && bl_yzm && bl_pwd1 && blpwd2 && cb_accept.isChecked()) {
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
				}

			}
		});

		et_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable str) {
				// The same pattern with a six-character minimum. A short value here dims the
				// button even if the other fields are complete.
				if (str.length() >= 6) {
					bl_pwd1 = true;
				} else {
					bl_pwd1 = false;
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
				}

				if (bl_phone && bl_yzm && bl_pwd1 && blpwd2 && cb_accept.isChecked()) {
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
				}

			}
		});

		et_pwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable str) {
				if (str.length() >= 6) {
					blpwd2 = true;
				} else {
					blpwd2 = false;
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
				}

				if (bl_phone && bl_yzm && bl_pwd1 && blpwd2 && cb_accept.isChecked()) {
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
				}

			}
		});

		et_yzm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable str) {
				// The SMS code counts as filled at four characters. A longer code also passes this
				// check.
				if (str.length() >= 4) {
					bl_yzm = true;
				} else {
					bl_yzm = false;
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
				}

				if (bl_phone && bl_yzm && bl_pwd1 && blpwd2 && cb_accept.isChecked()) {
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
				}

			}
		});

		cb_accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this listener can dim the button when every field is long enough, because
				// unchecking the agreement is the only change it reacts to.
				if (bl_phone && bl_yzm && bl_pwd1 && blpwd2 && cb_accept.isChecked()) {
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red);
				} else {
					chang_done.setBackgroundResource(R.drawable.shape_both_red_red_light);
				}
			}
		});

	}

	/**
	 * Trims the phone number. An empty number gives a toast and focus. A number refused by
	 * RegValUtil gives a dialog. Otherwise it requests an SMS code of type "1". Both refusal paths
	 * reopen the gate, because no request callback will do it.
	 */
	private void getValidCode() {
		String phone = et_phone.getText().toString().trim();
		if (phone != null && !phone.isEmpty()) // 如果电话号码已填写
		{
			if (!RegValUtil.isPhoneNumberValid(phone)) {
				String message1 = "手机号格式不正确,请您正确填写电话号码！";
				// The dialog is built only when none exists yet, so later refusals from this path
				// show the existing instance again.
				if (singDialog == null) {
					singDialog = new SingDialog(this, "提示", message1, "确定", new SingDialog.ConfirmDialogHelper() {
						@Override
						public void go() {
							et_phone.selectAll();
							et_phone.setFocusable(true);
							et_phone.setFocusableInTouchMode(true);
							et_phone.requestFocus();
							et_phone.findFocus();
						}
					});
				}
				singDialog.show();
				// The dismiss listener is attached on every refusal, and each new one replaces the
				// last.
				singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				tv_getyzm_boolean = true;
				return;
			}

			// 去服务端请求验证码

			AppUtil.getdeviceid(this);
			handApi_getSmsCode("1", phone);
		} else {
			toast("请填写手机号码");
			et_phone.selectAll();
			et_phone.setFocusable(true);
			et_phone.setFocusableInTouchMode(true);
			et_phone.requestFocus();
			et_phone.findFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			tv_getyzm_boolean = true;
		}
	}

	private void enableCheckBtn() {
		tv_getyzm.setEnabled(true);
		tv_getyzm.setText("重新发送");
	}

	private void disableCheckBtn() {
		tv_getyzm.setEnabled(false);
	}

	/**
	 * Handles taps on the code button, the back arrow, the agreement link and the submit button.
	 * The show/hide buttons and the checkbox have their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_get_check:
				// The gate is cleared before the request, so repeated taps do nothing until the
				// request fails, the number is refused or the countdown ends. The keyboard is hidden first so it does not
				// cover the dialog or toast.
				if (tv_getyzm_boolean) {
					tv_getyzm_boolean = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
					getValidCode();
				}
				break;
			case R.id.back_last:
				finishActivity();// 返回键
				break;
			case R.id.tv_register_show_xieyi:
				Intent intent = new Intent(this, ProtocolActivity.class);// 注册协议
				startActivity(intent);
				break;
			case R.id.bt_login_register:// 立即注册注册
				// The submit checks run in this order: phone present, phone format, code present,
				// letter-and-digit password rule, both passwords present, passwords equal,
				// password length, agreement checked. The first failure shows a toast or dialog
				// and returns, and registration starts only after every check passes.
				String phone = et_phone.getText().toString().trim();
				String yzm = et_yzm.getText().toString().trim();
				String yqm = et_yqm.getText().toString().trim();
				String pwd1 = et_pwd.getText().toString().trim();
				String pwd2 = et_pwd2.getText().toString().trim();

				if (phone != null && !phone.equals("")) {
					if (!RegValUtil.isPhoneNumberValid(phone)) {
						String message1 = "手机号格式不正确,请您正确填写电话号码！";
						singDialog = new SingDialog(this, "提示", message1, "确定", new SingDialog.ConfirmDialogHelper() {
							@Override
							public void go() {
								et_phone.selectAll();
								et_phone.setFocusable(true);
								et_phone.setFocusableInTouchMode(true);
								et_phone.requestFocus();
								et_phone.findFocus();
							}
						});

						singDialog.show();
						singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						return;
					}

				} else {
					toast("请您输入手机号码");
					et_phone.selectAll();
					et_phone.setFocusable(true);
					et_phone.setFocusableInTouchMode(true);
					et_phone.requestFocus();
					et_phone.findFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(R.id.login_phone, InputMethodManager.HIDE_NOT_ALWAYS);
					return;
				}
				validCode = yzm;

				if (yzm != null && !yzm.equals("")) {
					if (validCode == null || !validCode.equals(yzm)) {
						String message1 = "验证码错误,请输入正确的验证码！";
						singDialog = new SingDialog(this, "提示", message1, "确定", new SingDialog.ConfirmDialogHelper() {
							@Override
							public void go() {
								et_yzm.selectAll();
								et_yzm.setFocusable(true);
								et_yzm.setFocusableInTouchMode(true);
								et_yzm.requestFocus();
								et_yzm.findFocus();
							}
						});
						singDialog.show();
						singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(R.id.login_checknum, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
					}

					// This check sees the trimmed first password before the emptiness test below,
					// so its result decides which message an empty first password produces.
					if (!RegValUtil.isDigit2isLetter(pwd1)) {
						toast("密码为6--12位数字+字母组合");
						return;
					}

					if (pwd1 != null && !pwd1.equals("") && pwd2 != null && !pwd2.equals("")) {
						if (!pwd1.equals(pwd2)) {
							toast("两次输入的密码不一致");
							return;
						}
						if (!RegValUtil.ispwd(pwd1)) {
							toast("您输入的密码长度不符");
							return;
						}
						if (!cb_accept.isChecked()) {
							toast("请同意我司协议");
							return;
						}
					} else {
						toast("密码不能为空");
						return;
					}
					// The code request must already have run for the server to hold a code for
					// this number. This screen does not check that order; it only checks that a
					// code was typed.
					handApi_register(phone, pwd1, yzm, yqm, lng, lat);
				} else {
					toast("验证码不能为空");
					et_yzm.selectAll();
					et_yzm.setFocusable(true);
					et_yzm.setFocusableInTouchMode(true);
					et_yzm.requestFocus();
					et_yzm.findFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(R.id.login_checknum, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
	}

	/**
	 * Shows a progress dialog and sends the registration with the device id as role_id. On success
	 * it stores the new account id in uid and posts 100 after 100 ms so handMsg starts auto-login.
	 * On an error code it stores the server message and posts 1. A network failure only logs and
	 * closes the dialog.
	 */
	private void handApi_register(String userPhone, String registerPassword, String validCode, String yaoqm, String lng, String lat) {
		String mLongitude = BaseApplication.app.mLongitude;
		String mLatitude = BaseApplication.app.mLatitude;
		showProgressDialog("正在登录", true);
		// Concatenating with an empty string turns any return type into a String, and a null would
		// become the text "null".
		String role_id = "" + AppUtil.getdeviceid(this);

		LoginNet.api_register(this, userPhone, registerPassword, validCode, yaoqm, role_id, mLongitude, mLatitude, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtils.sysout("联网登录出现网络异常错误！");
				closeProgressDialog();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				closeProgressDialog();
				// The body can be read only once, so the whole reply is kept in data for both the
				// code check and the parsing below.
				String data = response.body().string();
				LogUtils.sysout("返回结果:" + data);
				int code = JsonParserFirst.getRetCode(data);
				if (code == 0) {
					try {
						JSONObject obj = new JSONObject(data);
						// The data member is read as a string and parsed again, which yields the
						// object that carries the id.
						JSONObject status = new JSONObject(obj.getString("data"));
						uid = status.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessageDelayed(100, 100);
				} else {
					// responsemsg is shared with handMsg. It keeps its default text until an error
					// reply overwrites it.
					responsemsg = JsonParserFirst.getRetMsg(data);
					handler.sendEmptyMessageDelayed(1, 100);
				}
			}
		});
	}

	/**
	 * Written on the OkHttp callback thread and read later in handMsg through the posted messages.
	 */
	String uid = "";
	String responsemsg = "该手机已注册";

	/**
	 * Logs in with the new account id. On success it stores the user in the application, saves it
	 * for auto-login, marks the app logged in, resumes push, sets the push alias to the user id and
	 * then closes the screen.
	 * If the user cannot be built from the reply, the screen stays open with no message.
	 */
	private void handApi_autoLogin(String user_id) {
		LoginNet.api_autoLogin(this, user_id, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtils.sysout("联网登录出现网络异常错误！");
				closeProgressDialog();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				closeProgressDialog();
				String data = response.body().string();
				LogUtils.sysout("返回结果:" + data);
				int code = JsonParserFirst.getRetCode(data);
				if (code == 0) {
					// The user is built from the data member of the reply, and everything after
					// depends on this value.
					user = User.objectFromData(data, "data");
					LogUtils.sysout("登录返回结果:" + user);
					if (user != null && !user.equals("")) {
						((BaseApplication) getApplicationContext()).setUser(user);
						// The user is saved for auto-login before the logged-in flag is set and
						// push is resumed. The alias is set last, using the stored user's id.
						SharedPrefLogin.getInstance().saveUserToLocal(user);
						BaseApplication.setIslogined(true);
						JPushManager.getInstance().resumeJPush();
						// 极光推送注册别名
						JPushManager.getInstance().setAlias(user.getId());
						handler.sendEmptyMessageDelayed(0, 100);
					}
				} else {
					responsemsg = JsonParserFirst.getRetMsg(data);
					handler.sendEmptyMessageDelayed(1, 100);
				}
			}
		});
	}

	// 获取验证码
	private void handApi_getSmsCode(String sms_type, String cellphone) {
		// The progress dialog is closed by both callbacks, whatever the outcome.
		showProgressDialog("正在登录", true);
		LoginNet.api_getSmsCode(this, sms_type, cellphone, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				LogUtils.sysout("联网登录出现网络异常错误！");
				closeProgressDialog();
				// A failed request reopens the gate so the user can tap again. No countdown
				// starts.
				tv_getyzm_boolean = true;
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				closeProgressDialog();
				String data = response.body().string();
				LogUtils.sysout("返回结果:" + data);
				int code = JsonParserFirst.getRetCode(data);
				if (code == 0) {
					// The gate stays closed for the countdown, so count is 60 here. The first tick
					// arrives one second later.
					handler.sendEmptyMessageDelayed(101, 1000);
				} else {
					responsemsg = JsonParserFirst.getRetMsg(data);
					handler.sendEmptyMessageDelayed(1, 100);
					// An error reply reopens the gate at once, next to the toast that shows the
					// server message.
					tv_getyzm_boolean = true;
				}

			}
		});

	}

	/**
	 * Only forwards to the base class, and likewise for onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}

/*
 * Collects a bank card number, holder name, identity number and phone number, then forwards the
 * phone number to CheckSMSBankActivity for SMS verification. Each field's TextWatcher sets its own
 * filled flag and calls changNextBg, which folds the four flags into next_boolean and the next
 * button's background. Tapping next runs checkInputInfo, which validates the identity and phone
 * numbers through RegValUtil and clears next_boolean with a SingDialog on failure. The "type"
 * extra picks the titles: "bindingbank" means binding a card, and anything else, including a
 * missing extra, means recovering the withdrawal password.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.RegValUtil;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.SingDialog;
import com.talrivik.tosing.module.ui.base.BaseActivity;

public class BindingBankCardActivity extends BaseActivity implements View.OnClickListener {
    private CustomEditText bank_id;
    private CustomEditText name;
    private CustomEditText identity_id;
    private ImageView bank_image;
    private CustomEditText phone;
    private Button next;
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    private TextView title;
    /**
     * Filled flags, one per input. bank_id_boolean needs at least 6 characters and the others at
     * least one. They track only length, not validity.
     */
    private boolean bank_id_boolean = false;
    private boolean name_boolean = false;
    private boolean identity_id_boolean = false;
    private boolean phone_boolean = false;
    /**
     * True only while all four filled flags are true. checkInputInfo clears it again when a format
     * check fails, and onClick reads it to decide whether to open the SMS screen.
     */
    private boolean next_boolean = false;
    /**
     * Read by checkBankID to choose between the bank-name path and the failure toast. It starts
     * false.
     */
    private boolean bank_info = false;
    /**
     * Copied from the launching intent and forwarded unchanged to CheckSMSBankActivity. It is null
     * when the extra is absent.
     */
    private String type = null;
    private String identity_value;
    private ImageView show_bankphone;
    private TextView bank_name;
    private String phone_value;
    private String name_value;
    private String bank_value;
    private SingDialog singDialog;

    @Override
    public void handMsg(Message msg) {

    }

    float showsearch_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_binding_bank);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        try {
            type = intent.getStringExtra("type");
            showsearch_value = intent.getFloatExtra("showsearch", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Testing type != null first keeps a missing extra from throwing; that case falls through
        // to the password-recovery titles.
        if (type != null && type.equals("bindingbank")) {
            top_text.setText("绑定银行卡");
            title.setText("请填写您的提现银行卡信息");
        } else {
            top_text.setText("找回提现密码");
            title.setText("请验证您的任意一张已绑定的银行卡。");
        }
        // These setText calls run after initView has registered the watchers, so each one fires
        // its afterTextChanged and sets the matching flag. The card number here is long enough to
        // reach checkBankID as well.
        bank_id.setText("6200 0000 0000 0000 000");
        name.setText("张三");
        identity_id.setText("110101199001010000");
        phone.setText("13800000000");
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        title = (TextView) findViewById(R.id.tv_title);
        bank_id = (CustomEditText) findViewById(R.id.et_bank_id);
        name = (CustomEditText) findViewById(R.id.et_name);
        identity_id = (CustomEditText) findViewById(R.id.et_identity_id);
        phone = (CustomEditText) findViewById(R.id.et_phone);
        bank_name = (TextView) findViewById(R.id.iv_bank_name);
        bank_image = (ImageView) findViewById(R.id.iv_bank_image);
        next = (Button) findViewById(R.id.bt_binging_bank_next);
        show_bankphone = (ImageView) findViewById(R.id.iv_show_bankphone);

        // Initial title only; initData overwrites it according to the type extra.
        top_text.setText("绑定银行卡");
        right_text.setVisibility(View.GONE);
        right_text.setText("上传");
        next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        show_bankphone.setOnClickListener(this);
        // Watchers must be attached here, before initData fills the fields, so that the prefilled
        // text updates the flags and the button.
        checkAllCustomEditText();
    }


    /**
     * Called from the card-number watcher each time that text is 6 or more characters long, so
     * every further keystroke repeats the toast.
     */
    public void checkBankID() {
        bank_id.getText().toString().trim();
        if (bank_info) {
            toast("拿到银行信息");
            bank_name.setText("招商银行-储蓄卡");
        } else {
            toast("获取银行信息失败");
        }
    }

    public void checkAllCustomEditText() {
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text counts as filled. The format is checked only on tapping next,
                // in checkInputInfo.
                if (editable.length() > 0) {
                    phone_boolean = true;
                    changNextBg();
                } else {
                    phone_boolean = false;
                    changNextBg();
                }
            }
        });
        identity_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    identity_id_boolean = true;
                    changNextBg();
                } else {
                    identity_id_boolean = false;
                    changNextBg();
                }
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    name_boolean = true;
                    changNextBg();
                } else {
                    name_boolean = false;
                    changNextBg();
                }
            }
        });
        bank_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length counts every character, including spaces, so "6200 0" already has 6 and
                // triggers checkBankID.
                if (editable.length() >= 6) {
                    bank_id_boolean = true;
                    checkBankID();
                    changNextBg();
                } else {
                    bank_id_boolean = false;
                    changNextBg();
                }
            }
        });
    }

    /**
     * Called by every watcher after it updates its own flag, so the background follows the latest
     * four flags. For example, clearing the name field turns next_boolean false and the background
     * light.
     */
    public void changNextBg() {
        if (bank_id_boolean && name_boolean && identity_id_boolean && phone_boolean) {
            next_boolean = true;
            next.setBackgroundResource(R.drawable.shape_both_red_red);
        } else {
            next_boolean = false;
            next.setBackgroundResource(R.drawable.shape_both_red_red_light);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.iv_show_bankphone:
                new AlertDialog(this).builder().setMsg("银行预留手机号是您在办理该银行卡时所填写的手机号。\n如是忘记、停用或无预留手机号码，请拨打银行客服电话更新处理。")
                        .setNegativeButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
            //下一步
            case R.id.bt_binging_bank_next:
                // checkInputInfo runs only when all fields are filled and may flip next_boolean to
                // false, which is why the same flag is tested again below.
                if (next_boolean) {
                    //检验输入的是不是值的信息
                    checkInputInfo();
                }
                // After a failed format check the four filled flags are still true, so none of the
                // toasts below appear. next_boolean becomes true again only when a watcher calls
                // changNextBg.
                if (next_boolean) {
                    Intent intent = new Intent(BindingBankCardActivity.this, CheckSMSBankActivity.class);
                    intent.putExtra("type", type);
                    // The balance is read from this activity's own launching intent, defaulting to
                    // 0. phone_value was set by checkInputInfo just above.
                    intent.putExtra("balance", getIntent().getFloatExtra("balance", 0));
                    intent.putExtra("phone", phone_value);
                    startActivity(intent);
                } else {
                    // Each unfilled field gets its own toast, so several can queue up one after
                    // another.
                    if (!bank_id_boolean) {
                        toast("请正确填写银行卡号");
                    }
                    if (!name_boolean) {
                        toast("请正确填写姓名");
                    }
                    if (!identity_id_boolean) {
                        toast("请正确填写身份证号");
                    }
                    if (!phone_boolean) {
                        toast("请正确填写电话号码");
                    }
                }
                break;
        }
    }

    /**
     * Stores the trimmed text of all four fields, then checks the identity number before the phone
     * number. At most one dialog appears per tap, because a failed identity check returns before
     * the phone check.
     */
    public void checkInputInfo() {
        bank_value = bank_id.getText().toString().trim();
        name_value = name.getText().toString().trim();
        identity_value = identity_id.getText().toString().trim();
        phone_value = phone.getText().toString().trim();
        //校验信息
        try {
            // An exception from the identity check is caught below and logged. The method then
            // carries on to the phone check with next_boolean untouched.
            if (!RegValUtil.IDCardValidate(identity_value)) {
                next_boolean = false;
                String message = "请输入正确的身份证号码！";
                // The go callback selects the identity text and moves focus to that field so it
                // can be retyped.
                singDialog = new SingDialog(this, "提示", message, "确定", new SingDialog.ConfirmDialogHelper() {
                    @Override
                    public void go() {
                        identity_id.selectAll();
                        identity_id.setFocusable(true);
                        identity_id.setFocusableInTouchMode(true);
                        identity_id.requestFocus();
                        identity_id.findFocus();
                    }
                });
                singDialog.show();
                // Attached after show(). When the dialog closes, the soft keyboard is requested
                // for the identity field.
                singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.showSoftInput(identity_id, 0);
                    }
                });
                // Skips the phone check so the identity dialog is not followed by a second one.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This check sits outside the try block, so an exception from it is not caught by this
        // method.
        if (!RegValUtil.isPhoneNumberValid(phone_value)) {
            String message = "请输入正确的手机号码！";
            next_boolean = false;
            // The go callback selects the phone text and moves focus to that field so it can be
            // retyped.
            singDialog = new SingDialog(this, "提示", message, "确定", new SingDialog.ConfirmDialogHelper() {
                @Override
                public void go() {
                    phone.selectAll();
                    phone.setFocusable(true);
                    phone.setFocusableInTouchMode(true);
                    phone.requestFocus();
                    phone.findFocus();
                }
            });
            singDialog.show();
            // As with the identity dialog, closing it requests the soft keyboard for the phone
            // field.
            singDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.showSoftInput(phone, 0);
                }
            });
        }
    }
}

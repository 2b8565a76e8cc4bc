/*
 * Shows the signed-in user's profile and lets the user change the sex, the birthday and the
 * avatar, while the other rows open separate editor screens. Every read goes through the user
 * object returned by BaseApplication.getUser_2(). initData copies its values into fields, and
 * showData then paints each row, using a dark colour when a value is set and a red placeholder
 * when it is not. Sex and birthday changes go through changSexAge and LoginNet.api_updateInfo. An
 * avatar change runs through picker or camera, then crop, then a private PNG file, then upload
 * through LoginNet.api_updateImage. Network callbacks post numbered messages that handMsg turns
 * into toasts and a refresh, and initData also runs in onResume, so returning from an editor
 * screen redraws the rows.
 */
package com.talrivik.tosing.module.ui.personal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.personal.useredit.BindingOtherActivity;
import com.talrivik.tosing.module.ui.personal.useredit.BindingPhoneActivity;
import com.talrivik.tosing.module.ui.personal.useredit.ChangNickActivity;
import com.talrivik.tosing.module.ui.personal.useredit.DengJiActivity;
import com.talrivik.tosing.module.ui.personal.useredit.ErWeiMaActivity;
import com.talrivik.tosing.module.ui.personal.useredit.IdentificationActivity;
import com.talrivik.tosing.module.ui.personal.useredit.PopBirthHelper;
import com.talrivik.tosing.module.ui.personal.useredit.SignatureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One click listener serves every row; onClick dispatches on the view id, so a new row needs both
 * a listener registration in initView and a case there.
 */
public class PersonalInfoEdot extends BaseActivity implements View.OnClickListener {


    /**
     * 请求码，用来区分不同的请求结果
     */


    public static final int USE_CAREMA = 0,
            USE_IMGS = 1,
            USE_CROP = 2,
            CHOOSE_BIG_PICTURE = 5,
            GO_CITY = 3,
            GO_HOMETOWN = 4;

    /**
     * App Indexing client, built in onCreate, connected in onStart and disconnected in onStop; it
     * is used only to report the view action from getIndexApiAction.
     */
    private GoogleApiClient client;


    /**
     * Fallback drawable passed to ImageLoader when the avatar URL cannot be loaded.
     */
    private int ImageOnFail = R.drawable.default_icon;


    /**
     * Clickable row containers; personal_head_icom is the avatar row, while the avatar image
     * itself is personal_head_icom_text.
     */
    private LinearLayout personal_head_icom, personal_sex, personal_age, personal_id, personal_erweima, personal_phone, personal_shejiao, personal_grade, personal_identification;


    private RelativeLayout personal_nick, personal_qianming;
    private CircleImageView personal_head_icom_text;
    private ImageView personal_back, personal_erweima_text, personal_right;

    /**
     * Value labels for the rows; showData colours them with text_2a when a value is set and with
     * app_oher_red when a placeholder is shown.
     */
    private TextView personal_top_show, personal_nick_text, personal_sex_text, personal_age_text, personal_id_text, personal_phone_text,

            personal_qianming_text, personal_grade_text, personal_shejiao_text, personal_identification_text, personal_coply_myid;

    /**
     * Shared user object from the application, reloaded by each initData call; showData reads most
     * rows straight from it rather than from the copied string fields.
     */
    private User user = null;

    /**
     * Created again on every birthday-row click, so no picker state carries over between clicks.
     */
    PopBirthHelper popBirthHelper;

    //用户头像
    private String headimage = null;
    //昵称
    private String nick = null;
    //性别
    private String sex = null;
    //生日
    private String birthd = null;
    //绑定id
    private String uid = null;
    //二维码地址
    private String erweimaurl = null;
    //电话
    private String phone = null;
    //签名
    private String remark = null;
    //等级
    private String grade = null;
    //社交
    private String other = null;
    //实名认证
    private String identification = null;


    /**
     * Number of bound social accounts after capping, from 0 to 2; showData counts the row as
     * complete only when it equals 2.
     */
    private int othernum = 0;


    /**
     * Messages come from the network callbacks and from saveIcon: 0 means a birthday or avatar
     * success, 3 a sex success, -1 a network failure and 1 a non-zero server code. Each of these
     * refreshes the rows from the shared user, and 123 starts the avatar upload. Any other code is
     * ignored.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {

            case 0:
                toast("成功");
                initData();
                break;
            case 3:
                toast("成功");
                initData();
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                initData();
                break;
            case 1:
                toast("返回数据为空");
                initData();
                break;
            // Sent by saveIcon once the cropped PNG has been written, so the upload reads a
            // finished file.
            case 123:

                updataimage();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_editxml);
        // Restores the camera target Uri if the activity was recreated while the camera app was
        // open; without it the USE_CAREMA result would have no file to crop.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        initView();
        initData();
        // Built after the views are set up; the connection itself is deferred to onStart.
        this.client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Copies the shared user's values into fields and repaints them. It runs from onCreate, from
     * onResume and after every handled network result, so on first start it runs twice.
     */
    private void initData() {
        user = BaseApplication.getUser_2();

        if (null != user) {
            headimage = user.getImgHeadUrl();
            nick = user.getName();
            // "2" means 女. A null or empty value means unset, and any other value is shown as 男.
            // changSex compares against this display string.
            sex = "2".equals(user.getSex()) ? "女" : (null == user.getSex() || user.getSex().equals("") ? "" : "男");
            birthd = user.getBirthd();
            uid = user.getMyId();
            // The QR code address and the real-name field are cleared on every refresh; the QR row
            // opens its own screen, and showData reads the real-name state from the user directly.
            erweimaurl = null;
            // An empty phone string is stored as null, so later code needs only a null check.
            if (null == user.getPhone() || user.getPhone().equals("")) {
                phone = null;
            } else {
                phone = user.getPhone();
            }
            remark = user.getRemark();
            grade = user.getLevel();
            othernum = 0;
            // Counts the non-empty QQ, Weibo and WeChat bindings, capped at and shown over a fixed total of 2.
            // For example, QQ plus WeChat gives "2/2".
            if (null != user.getQq() && !user.getQq().equals("")) {
                othernum++;
            }
            if (null != user.getWeibo() && !user.getWeibo().equals("")) {
                othernum++;
            }
            if (null != user.getWeix() && !user.getWeix().equals("")) {
                othernum++;
            }
            // With all three accounts bound the count of 3 is also reduced to 2, which gives
            // "2/2".
            othernum = Math.min(othernum, 2);
            other = othernum + "/2";

            //实名认证
            identification = null;


            // With no user nothing is painted, and the views keep their layout defaults.
            showData();
        } else {
            toast("登录信息为空，请确认是否是登录状态。");
        }
    }

    /**
     * Each row follows the same pattern: a non-empty value is shown in text_2a, while a null or
     * empty one is replaced by a not_set or not_bind string in app_oher_red.
     */
    private void showData() {


        //更换头像
        if (null != headimage) {
            // With a null URL the image view is left as is, so a bitmap set earlier by handleCrop
            // stays visible.
            ImageLoader.getImageViewLoad(personal_head_icom_text, headimage, ImageOnFail);
        }

        //昵称
        if (null != nick && !nick.equals("")) {
            personal_nick_text.setText(nick);
            Resources resource = getBaseContext().getResources();
            ColorStateList csl = resource.getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_nick_text.setTextColor(csl);
        } else {

            Resources resource = getBaseContext().getResources();
            ColorStateList csl = resource.getColorStateList(R.color.app_oher_red);
            if (csl != null)
                personal_nick_text.setTextColor(csl);
            personal_nick_text.setText(R.string.not_set);
        }

        //性别
        if (null != user.getSex() && !user.getSex().equals("")) {
            // The raw code is mapped here, not the sex field: "2" shows 女, and any other non-empty
            // code shows 男.
            personal_sex_text.setText(user.getSex().equals("2") ? "女" : "男");
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_sex_text.setTextColor(csl);
        } else {

            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null)
                personal_sex_text.setTextColor(csl);
            personal_sex_text.setText(R.string.not_set);
        }

        //生日
        if (null != user.getBirthd() && !user.getBirthd().equals("")) {
            // The stored birthday string is shown unchanged; the birthday picker can only preset
            // itself when this string is exactly ten characters, as in "1990-05-21".
            personal_age_text.setText(user.getBirthd());
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_age_text.setTextColor(csl);
        } else {

            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null)
                personal_age_text.setTextColor(csl);
            personal_age_text.setText(R.string.not_set);
        }

        //id
        if (null != user.getMyId() && !user.getMyId().equals("")) {
            personal_id_text.setText(user.getMyId());
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null) personal_id_text.setTextColor(csl);
        } else {
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null) personal_id_text.setTextColor(csl);
            personal_id_text.setText(R.string.not_set);
        }


        //手机
        if (null != user.getPhone() && !user.getPhone().equals("")) {
            // Only the unbound branch switches the background to the press selector and explicitly
            // enables the row; both branches still open BindingPhoneActivity on click.
            personal_phone_text.setText(user.getPhone());
            personal_phone.setBackgroundResource(R.color.white);
            Resources resource = getBaseContext().getResources();
            ColorStateList csl = resource.getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_phone_text.setTextColor(csl);
        } else {
            Resources resource = getBaseContext().getResources();
            ColorStateList csl = resource.getColorStateList(R.color.app_oher_red);
            if (csl != null)
                personal_phone_text.setTextColor(csl);
            personal_phone_text.setText(R.string.not_bind);

            personal_phone.setEnabled(true);
            personal_phone.setBackgroundResource(R.drawable.selector_personal_item);


        }

        //签名
        if (null != user.getRemark() && !user.getRemark().equals("")) {
            personal_qianming_text.setText(user.getRemark());
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_qianming_text.setTextColor(csl);
        } else {

            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null) personal_qianming_text.setTextColor(csl);
            personal_qianming_text.setText(R.string.not_set);

        }

        //等级
        if (null != user.getLevel() && !user.getLevel().equals("")) {
            // Prefixes the stored level; for example, level "5" shows "Lv.5".
            personal_grade_text.setText("Lv." + user.getLevel());
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_grade_text.setTextColor(csl);
        } else {

            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null)
                personal_grade_text.setTextColor(csl);
            personal_grade_text.setText(R.string.not_set);
        }

        //社交
        if (othernum == 2) {
            // For example, othernum 2 shows the completed string followed by "2/2", and othernum 1
            // falls to the else branch and shows the not_complete string followed by "1/2".
            personal_shejiao_text.setText("" + getString(R.string.completed) + other);
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null)
                personal_shejiao_text.setTextColor(csl);
        } else {
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null)
                personal_shejiao_text.setTextColor(csl);
            personal_shejiao_text.setText("" + getString(R.string.not_complete) + other);
        }

        //实名认证
        if (null != user.getRealName() && !user.getRealName().equals("")) {
            // Completion is judged only by a non-empty real name on the user object.
            personal_identification_text.setText(getString(R.string.completed));
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2a);
            if (csl != null) personal_identification_text.setTextColor(csl);
        } else {
            ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.app_oher_red);
            if (csl != null) personal_identification_text.setTextColor(csl);
            personal_identification_text.setText(R.string.not_complete);
        }


    }

    /**
     * Has to run before initData, because showData writes into the views found here.
     */
    private void initView() {

        personal_back = (ImageView) findViewById(R.id.back_last);
        personal_right = (ImageView) findViewById(R.id.back_next);
        personal_top_show = (TextView) findViewById(R.id.center_text);
        personal_head_icom = (LinearLayout) findViewById(R.id.self_image_set);
        personal_head_icom_text = (CircleImageView) findViewById(R.id.self_head_icom);
        personal_nick = (RelativeLayout) findViewById(R.id.self_nick);
        personal_nick_text = (TextView) findViewById(R.id.self_nick_text);
        personal_sex = (LinearLayout) findViewById(R.id.self_sex);
        personal_sex_text = (TextView) findViewById(R.id.self_sex_text);
        personal_age = (LinearLayout) findViewById(R.id.self_age);
        personal_age_text = (TextView) findViewById(R.id.self_age_text);
        personal_id = (LinearLayout) findViewById(R.id.self_id);
        personal_id_text = (TextView) findViewById(R.id.self_id_textt);
        personal_coply_myid = (TextView) findViewById(R.id.tv_coply_myid);
        personal_erweima = (LinearLayout) findViewById(R.id.ll_self_erweima);
        personal_erweima_text = (ImageView) findViewById(R.id.ll_self_erweima_text);
        personal_phone = (LinearLayout) findViewById(R.id.ll_self_phone);
        personal_phone_text = (TextView) findViewById(R.id.ll_self_phone_text);
        personal_qianming = (RelativeLayout) findViewById(R.id.ll_self_signature);
        personal_qianming_text = (TextView) findViewById(R.id.ll_self_signature_text);
        personal_grade = (LinearLayout) findViewById(R.id.ll_self_dengji);
        personal_grade_text = (TextView) findViewById(R.id.ll_self_dengji_text);
        personal_shejiao = (LinearLayout) findViewById(R.id.ll_self_other_no);
        personal_shejiao_text = (TextView) findViewById(R.id.ll_self_other_no_text);
        personal_identification = (LinearLayout) findViewById(R.id.ll_self_identification);
        personal_identification_text = (TextView) findViewById(R.id.ll_self_identification_text);


        // The right-hand header button is hidden on this screen, and the header shows the edit
        // title.
        personal_right.setVisibility(View.GONE);
        personal_top_show.setText(R.string.edit_personal_info);

        personal_back.setOnClickListener(this);
        personal_head_icom.setOnClickListener(this);
        personal_coply_myid.setOnClickListener(this);

        personal_head_icom.setOnClickListener(this);
        personal_nick.setOnClickListener(this);
        personal_sex.setOnClickListener(this);
        personal_age.setOnClickListener(this);
        personal_id.setOnClickListener(this);
        personal_erweima.setOnClickListener(this);
        personal_phone.setOnClickListener(this);
        personal_qianming.setOnClickListener(this);
        personal_grade.setOnClickListener(this);
        personal_shejiao.setOnClickListener(this);
        personal_identification.setOnClickListener(this);
    }


    /**
     * Rows that open another screen rely on onResume calling initData to show any change made
     * there.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.self_nick:
                Intent intent = new Intent(this, ChangNickActivity.class);
                // Passes the current name so the nickname editor can start from it.
                intent.putExtra("nick", user.getName());
                startActivity(intent);
                break;
            case R.id.self_image_set:
                // Runtime permission requests exist only from Android 6.0; below that the chooser
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_LOGS,
                            android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.SET_DEBUG_APP, android.Manifest.permission.SYSTEM_ALERT_WINDOW,
                            android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_APN_SETTINGS};
                    // Only WRITE_EXTERNAL_STORAGE decides whether to ask, but the whole list is
                    // requested. The answer arrives in onRequestPermissionsResult under 1234,
                    // which opens the chooser only if storage access was granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, mPermissionList, 1234);
                    } else {
                        changImage();
                    }
                } else {
                    changImage();
                }
                break;
            case R.id.self_sex:
                changSex();
                break;
            case R.id.self_age:

                popBirthHelper = new PopBirthHelper(this);

                // Cuts the stored "yyyy-mm-dd" string by position, so "1990-05-21" gives "1990",
                // "05" and "21"; the characters at positions 4 and 7 are skipped without being
                // checked.
                if (birthd != null && birthd.length() == 10) {
                    popBirthHelper.setmyData(birthd.substring(0, 4), birthd.substring(5, 7), birthd.substring(8, 10));
                }

                popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
                    @Override
                    public void onClickOk(String yyyymmdd, String year, String month, String day) {
                        // A request is sent only when the picked date differs from the loaded one.
                        // The label is updated at once, and the refresh after the server reply
                        // then redraws it from the shared user.
                        if (yyyymmdd != null && !yyyymmdd.equals(birthd)) {
                            changSexAge("", "", yyyymmdd, "");
                            personal_age_text.setText(yyyymmdd);
                        }

                    }
                });

                popBirthHelper.show(personal_age_text);
                break;
            case R.id.tv_coply_myid:
                //把我的ID复制到剪切版

                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the ID row shows, so with no ID the placeholder text is copied.
                copy.setText(personal_id_text.getText().toString().trim());
                toast("复制我的ID成功");
                break;
            case R.id.ll_self_erweima:
                Intent intent_erweima;
                intent_erweima = new Intent(this, ErWeiMaActivity.class);
                startActivity(intent_erweima);
                break;
            case R.id.ll_self_phone:
                Intent intent_phone;
                intent_phone = new Intent(this, BindingPhoneActivity.class);
                startActivity(intent_phone);
                break;
            case R.id.ll_self_signature:
                Intent intent_signature = new Intent(this, SignatureActivity.class);
                // The signature editor receives the displayed text, which is the placeholder
                // string when no signature is set.
                intent_signature.putExtra("signatur", personal_qianming_text.getText().toString().trim());
                startActivity(intent_signature);
                break;
            case R.id.ll_self_dengji:
                Intent intent_dengji = new Intent(this, DengJiActivity.class);
                startActivity(intent_dengji);
                break;
            case R.id.ll_self_other_no:
                Intent intent_other = new Intent(this, BindingOtherActivity.class);
                startActivity(intent_other);
                break;
            case R.id.ll_self_identification:
                Intent intent_identification = new Intent(this, IdentificationActivity.class);
                startActivity(intent_identification);
                break;

        }
    }

    /**
     * Compares the choice against the display string built in initData; choosing the current value
     * sends nothing. An unset sex is held as "", so either choice submits.
     */
    private void changSex() {
        new ActionSheetDialog(this).builder().setCancelable(false)
                .setCanceledOnTouchOutside(false).addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if (!sex.equals("男")) {
                    // changSexAge maps this display string to the code "1", and 女 to "2".
                    changSexAge("", "男", "", "");
                }
            }
        }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if (!sex.equals("女")) {
                    changSexAge("", "女", "", "");
                }
            }
        }).show();
    }

    /**
     * Offers two sources. The album goes through Crop.pickImage and returns under
     * Crop.REQUEST_PICK, while the camera returns under USE_CAREMA; both results then go into
     * beginCrop.
     */
    private void changImage() {
        new ActionSheetDialog(this).builder().setCancelable(false)
                .setCanceledOnTouchOutside(false).addSheetItem(getString(R.string.mobile_album), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {

                Crop.pickImage(PersonalInfoEdot.this);

            }
        }).addSheetItem(getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {


                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                ContentValues values = new ContentValues();
                // An empty MediaStore row gives the camera a content Uri to write the full-size
                // photo to; it is kept in photoUri because the camera result itself is not read
                // for the image.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, USE_CAREMA);

            }
        })
                .show();
    }


    /**
     * Holds the source image between launching the picker or camera and the result; it is saved
     * and restored across recreation so that the crop step can still find it.
     */
    private Uri photoUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate under the same key.
        outState.putParcelable("photoUri", photoUri);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Apart from a crop error, only RESULT_OK is handled, so a cancelled pick, photo or crop leaves the current avatar
        // untouched. The flow is pick or camera, then beginCrop, then REQUEST_CROP, then
        // handleCrop, then saveIcon, then message 123, then updataimage.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {

                    case Crop.REQUEST_CROP:
                        LogUtils.sysout("+++++++++++++REQUEST_CROP");
                        handleCrop(resultCode, data);
                        break;
                    case Crop.REQUEST_PICK:
                        // The picked image replaces any earlier photoUri before cropping starts.
                        Uri uri = data.getData();
                        if (null != uri && !uri.equals("")) {
                            photoUri = uri;
                            LogUtils.sysout("+++++++++++++REQUEST_PICK");
                            beginCrop(photoUri);

                        }
                        break;
                    case USE_CAREMA:
                        // Crops the file the camera wrote to the Uri chosen in changImage, or
                        // restored in onCreate.
                        beginCrop(photoUri);
                        LogUtils.sysout(
                                "+++++++++++++USE_CAREMA");
                        break;
                    case USE_CROP:
                        LogUtils.sysout(
                                "+++++++++++++USE_CROP");
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        break;


                }


        }
        // A crop error arrives with a result code other than RESULT_OK, so it is checked outside
        // the switch and passed to handleCrop to show the message.
        if (resultCode == Crop.RESULT_ERROR && requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows each time the screen becomes visible again, for example after an
        // editor screen closes.
        initData();
    }

    /**
     * PNG is lossless, so the quality argument of 100 given in saveIcon has no effect on the
     * output.
     */
    private static Bitmap.CompressFormat iconType = Bitmap.CompressFormat.PNG;

    /**
     * A fixed name means each save overwrites the previous avatar file, and updataimage finds the
     * file by calling this same method.
     */
    private String getIconName() {
        //本地保存的文件名
        return "image" + "." + "png";
    }

    /**
     * Runs on the background thread started by handleCrop and writes into app-private file
     * storage. Message 123 is sent only after the stream was opened and then closed, 100 ms later;
     * if openFileOutput fails, fos stays null and no upload follows.
     */
    public void saveIcon(final Bitmap bitMap) {
        FileOutputStream fos = null;
        try {


            fos = openFileOutput(getIconName(), Context.MODE_PRIVATE);
            bitMap.compress(iconType, 100, fos);
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    handler.sendEmptyMessageDelayed(123, 100);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                doNext(requestCode, grantResults);
                break;
            // Code 1234 comes from the avatar click; code 123 goes through doNext. Code 123 does
            // not check grantResults; code 1234 opens the chooser only once storage access is granted.
            case 1234:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    changImage();
                }
                break;
        }
    }

    /**
     * Only code 123 opens the chooser; grantResults is not consulted.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (123 == requestCode) {
            changImage();
        }
    }

    /**
     * The crop result is written to a fixed "cropped" file in the cache directory, as a 200-pixel
     * square with a 1:1 aspect, and returns to onActivityResult as Crop.REQUEST_CROP. A null
     * source starts nothing.
     */
    private void beginCrop(Uri source) {

        if (null != source && !source.equals("")) {

            Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));

            new Crop(source).output(outputUri).outputSize(200).asSquare(1, 1).start(PersonalInfoEdot.this);
        }

    }

    /**
     * On success the crop output is decoded into a bitmap and shown at once. The file write then
     * happens on a new thread, so the UI thread does not wait on it; if decoding yields null, no
     * save and no upload follow.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            if (null != uri && !uri.equals("")) {
                String path = AppUtil.getImagePath(this, uri);
                final Bitmap bit = BitmapFactory.decodeFile(path);
                if (null != bit) {
                    LogUtils.log("tag", bit.getWidth() + "");
                    LogUtils.log("tag", bit.getHeight() + "");
                    personal_head_icom_text.setImageBitmap(bit);
                    new Thread() {
                        @Override
                        public void run() {
                            saveIcon(bit);
                        }
                    }.start();
                }
            }


        } else if (resultCode == Crop.RESULT_ERROR) {
            // A crop error shows the message of the exception carried in the result.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast
                    .LENGTH_SHORT).show();
        }
    }


    /**
     * Submits one profile change at a time, with empty strings for the fields that are not
     * changing. A sex of "女" becomes "2", "男" becomes "1", and anything else, null included,
     * becomes "". The handling of the reply depends only on the sex argument: a non-empty sex
     * updates the user's sex and posts message 3; any other call is treated as a birthday change,
     * stores the birthd argument on the user and posts message 0.
     */
    public void changSexAge(String nick, String sex, String birthd, String remark) {
        new User();
        User user = BaseApplication.getUser_2();
        showProgressDialog("正在提交数据..", true);
        String pushid = AppUtil.getdeviceid(this) + "";
        //判断性别
        String sexstr = "";
        if (null != sex && sex.equals("女")) {
            sexstr = "2";
        } else if (null != sex && sex.equals("男")) {
            sexstr = "1";
        } else if (null != sex && sex.equals("")) {
            sexstr = "";
        }else {
            sexstr = "";
        }
        String uid = null;

        // Without a user the toast is shown but the request still goes out, with a null uid.
        if (null != user) {
            uid = user.getId();
        } else {
            toast("获取不到信息，请确认是否是登录状态。");
        }


        // Effectively final copies for the callback; the shared user is changed only after the
        // server returns code 0.
        User finalUser = user;
        String finalSexstr = sexstr;
        LoginNet.api_updateInfo(PersonalInfoEdot.this, uid, nick, sexstr, birthd, remark, "", "", "", new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                // The one-second delay lets the progress dialog close before message -1 shows its
                // toast and refreshes the rows.
                handler.sendEmptyMessageDelayed(-1, 1000);
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) throws IOException {

                closeProgressDialog();
                // The body is read once into a string, and both the code and any later parsing use
                // that string.
                String data = response.body().string();

                LogUtils.sysout("返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {

                    // The local user is updated only after the server accepts the change, so the
                    // next refresh shows the confirmed value.
                    if (null != finalUser && !finalUser.equals("")) {

                        if (null != sex && !sex.equals("")) {
                            finalUser.setSex(finalSexstr);
                            handler.sendEmptyMessageDelayed(3, 1000);
                        } else {
                            finalUser.setBirthd(birthd);
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }

                } else {
                    JsonParserFirst.getRetMsg(response.body().toString());
                    handler.sendEmptyMessageDelayed(1, 1000);

                }


            }
        });
    }


    /**
     * Uploads the file written by saveIcon under the name from getIconName. It reports success
     * through message 0, which refreshes the rows and loads the new avatar URL.
     */
    private void updataimage() {
        File file = null;


        showProgressDialog("提交数据", true);
        try {
            // getFileStreamPath builds a path in the app's file directory; file stays null only if
            // that call throws.
            file = getFileStreamPath(getIconName());
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (file == null) {
            LogUtils.sysout("**************图片***********:" + file);
        } else {
            User user = BaseApplication.getUser_2();
            if (null == user) {
                closeProgressDialog();
                toast("未登录。");
            } else {
                String uid = user.getId();

                String requrl = NetInterface.SERVER_URL + "vip/vipPhoto.do";
                // The file is sent under the name "iamge.png" with the user's id; the result only
                // comes back through the callback below.
                LoginNet.api_updateImage(PersonalInfoEdot.this, uid, "iamge.png", file, new Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        closeProgressDialog();
                        LogUtils.sysout("联网登录出现网络异常错误！");
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                        closeProgressDialog();
                        String data = response.body().string();
                        LogUtils.sysout("返回结果:" + data);
                        int code = JsonParserFirst.getRetCode(data);
                        // On success, only the head image URL is copied from the response into the
                        // application's user. Message 0 then refreshes the views. A failure only
                        // closes the progress dialog; a non-zero code also shows the server's
                        // message.
                        if (code == 0) {
                            // Parses the "data" object of the response into a temporary User just
                            // to read the new image URL.
                            User userme = User.objectFromData(data, "data");
                            LogUtils.sysout("登录返回结果:" + userme);
                            if (null != userme && !userme.equals("")) {
                                BaseApplication BaseApplicatione = (BaseApplication) getApplicationContext();
                                BaseApplication.getUser_2().setImgHeadUrl(userme.getImgHeadUrl());
                                handler.sendEmptyMessageDelayed(0, 1000);
                            }


                        } else {
                            toast(JsonParserFirst.getRetMsg(data));

                        }
                    }
                });
            }

        }

    }

    /**
     * Describes this screen as a completed view action; the same description is built for both the
     * start and the end call, so the two match.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("PersonalInfoEdot Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view is reported, and onStop ends the view before it
        // disconnects, in the mirror order.
        this.client.connect();
        AppIndex.AppIndexApi.start(this.client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(this.client, getIndexApiAction());
        this.client.disconnect();
    }
}

/*
 * Shows the screen after a local composition is uploaded. It reads the composition, work id and
 * remark from the launching intent, fetches a ranking of original works and fills six image slots
 * with their album art. The ranking request runs in updataSucceed; its callback stores
 * mOriginTopList and posts message 2, so handMsg calls initData. On a network failure a cached
 * copy from SharedPrefManager is used instead. Tapping an image rebuilds parallel lists from
 * mOriginTopList and opens OriginDetailsActivity at that position. Sharing needs a logged-in user,
 * opens the Umeng share board, and reports each completed share except WEIXIN_FAVORITE to the
 * server through sendShareData.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.UpLoadOriginTop;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.origin.TopOriginalActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The activity is its own click listener, so every view wired in initView lands in the single
 * onClick switch keyed by view id.
 */
public class UploadSucceedActivity extends BaseActivity implements View.OnClickListener {
    private TextView original_one, original_two, original_thr, original_4, original_5, original_6, original_all;
    private ImageView original_one_im, original_two_im, original_thr_im, original_4_im, original_5_im, original_6_im;
    private Button to_Listener, to_share;
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView right_text, top_text;
    /**
     * Placeholder drawable handed to ImageLoader for each of the six slots.
     */
    private int ImageOnFail = R.drawable.default_icon;
    /**
     * id, musictype, name, singerName and ycvipid are scratch fields that getIntentData overwrites
     * on each loop pass.
     */
    String id;
    // The uploaded work's id on the server, which a share reports.
    String worksId;
    String musictype;
    String name;
    String singerName;
    String ycvipid;
    User user;
    /**
     * These lists are reused across taps and handed to OriginDetailsActivity; getIntentData clears
     * and refills them first.
     */
    private ArrayList<String> ycvipids = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();
    /**
     * Ranking entries from the server or the cache. The network callbacks replace the whole list;
     * initData and getIntentData read it.
     */
    private List<UpLoadOriginTop> mOriginTopList;

    /**
     * Holds the server message from the last non-zero reply of either request.
     */
    String responsemsg = null;
    /**
     * Logged-in user's id, read in sendShareData before each report.
     */
    String vipId = null;

    /**
     * Read from the intent in onCreate. Inside sendShareData this field is shadowed by a parameter
     * of the same name, and the share listener passes an empty string for it.
     */
    String remark = null;

    /**
     * The uploaded composition, passed as a Serializable extra. goToShare requires it to be
     * non-null, and the share text, image and title come from it.
     */
    private LocalCompose mLocalCompose;

    /**
     * Read from the intent and forwarded unchanged to api_share.
     */
    String ycVipId = null;

    /**
     * Set to "0" just before a completed share is reported.
     */
    String tempType = null;

    @Override
    public void handMsg(Message msg) {
        // Codes 0 and 2 both mean ranking data is ready and repaint the images. Code 1 means the
        // ranking was empty, and -1 means a network failure. Codes 11, 13 and 101, also posted in
        // this class, match no case here.
        switch (msg.what) {
            case 1:
                toast("返回数据为空");
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 2:
                initData();
                break;
            case 0:
                initData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_uploadsucceed);
        // Starts as an empty list, so a tap before the ranking arrives passes empty lists instead
        // of reading a null list.
        mOriginTopList = new ArrayList<>();

        Intent intent = getIntent();
        // Without this extra the field is null, and a later share tap only shows the failed-data
        // toast.
        mLocalCompose = (LocalCompose) intent.getSerializableExtra("LocalCompose");

        remark = intent.getStringExtra("remark");
        ycVipId = intent.getStringExtra("ycVipId");
        worksId = intent.getStringExtra("worksId");

        // Views are bound before the request starts, because its callback leads to initData, which
        // writes into the image views.
        initView();
        updataSucceed();
    }

    public void initData() {
        boolean ishint = ((mOriginTopList != null) & (mOriginTopList.size() > 0));
        if (ishint) {
            // Slots load in order 0 to 5. With fewer than six entries, get throws at the first
            // missing index, the catch prints it, and slots from that index on stay unchanged.
            // Example: four entries fill slots one to four and leave 5 and 6 as they were.
            try {
                ImageLoader.getImageViewLoad(original_one_im, mOriginTopList.get(0).getImgAlbumUrl(), ImageOnFail);
                ImageLoader.getImageViewLoad(original_two_im, mOriginTopList.get(1).getImgAlbumUrl(), ImageOnFail);
                ImageLoader.getImageViewLoad(original_thr_im, mOriginTopList.get(2).getImgAlbumUrl(), ImageOnFail);
                ImageLoader.getImageViewLoad(original_4_im, mOriginTopList.get(3).getImgAlbumUrl(), ImageOnFail);
                ImageLoader.getImageViewLoad(original_5_im, mOriginTopList.get(4).getImgAlbumUrl(), ImageOnFail);
                ImageLoader.getImageViewLoad(original_6_im, mOriginTopList.get(5).getImgAlbumUrl(), ImageOnFail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        to_Listener = (Button) findViewById(R.id.bt_to_Listener);
        to_share = (Button) findViewById(R.id.bt_to_share);
        original_all = (TextView) findViewById(R.id.tv_original_all);

        original_one = (TextView) findViewById(R.id.tv_original_one);

        original_one = (TextView) findViewById(R.id.tv_original_one);
        original_two = (TextView) findViewById(R.id.tv_original_two);
        original_thr = (TextView) findViewById(R.id.tv_original_thr);

        original_4 = (TextView) findViewById(R.id.tv_original_4);
        original_5 = (TextView) findViewById(R.id.tv_original_5);
        original_6 = (TextView) findViewById(R.id.tv_original_6);


        original_one_im = (ImageView) findViewById(R.id.im_original_one);
        original_two_im = (ImageView) findViewById(R.id.im_original_two);
        original_thr_im = (ImageView) findViewById(R.id.im_original_thr);

        original_4_im = (ImageView) findViewById(R.id.im_original_4);
        original_5_im = (ImageView) findViewById(R.id.im_original_5);
        original_6_im = (ImageView) findViewById(R.id.im_original_6);

        // The image and the text of each slot are both wired, but onClick has cases only for the
        // image ids, so a tap on a title text matches no case.
        original_one_im.setOnClickListener(this);
        original_two_im.setOnClickListener(this);
        original_thr_im.setOnClickListener(this);
        original_4_im.setOnClickListener(this);
        original_5_im.setOnClickListener(this);
        original_6_im.setOnClickListener(this);

        original_one.setOnClickListener(this);
        original_two.setOnClickListener(this);
        original_thr.setOnClickListener(this);
        original_4.setOnClickListener(this);
        original_5.setOnClickListener(this);
        original_6.setOnClickListener(this);

        to_Listener.setOnClickListener(this);
        to_share.setOnClickListener(this);
        original_all.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        top_text.setText("上传成功");
        bt_right.setVisibility(View.VISIBLE);

        // The right-hand button shows a home icon; its id back_next opens HomeActivity in onClick.
        bt_right.setImageResource(R.mipmap.back_home);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

    }

    /**
     * 启动音乐播放界面
     */
    public void startMusic(int postion) {
        //获取数据
        getIntentData();
        // The lists are rebuilt just before launch so they match the current ranking. The tapped
        // index is sent alongside them. Example: tapping the third image sends postion 2, which
        // points at element 2 of each list.
        Intent intent = new Intent(this, OriginDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        bundle.putStringArrayList("ycvipids", ycvipids);
        intent.putExtras(bundle);
        intent.putExtra("postion", postion);
        startActivity(intent);
    }

    /**
     * Rebuilds five index-aligned lists, where element i of each comes from ranking entry i.
     * Clearing first keeps repeated taps from appending duplicates. Afterwards the id field holds
     * the last entry's id.
     */
    public void getIntentData() {
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();

        // With a null list, all five lists stay empty and the scratch fields keep their previous
        // values.
        if (mOriginTopList == null) return;
        for (int i = 0; i < mOriginTopList.size(); i++) {
            id = mOriginTopList.get(i).getId();
            musictype = mOriginTopList.get(i).getType();
            name = mOriginTopList.get(i).getName();
            singerName = mOriginTopList.get(i).getName();
            ycvipid = mOriginTopList.get(i).getYcVipId();
            ycvipids.add(ycvipid);
            ids.add(id);
            types.add(musictype);
            names.add(name);
            singerNames.add(singerName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_to_Listener:// 去听听
                Intent intent = new Intent(UploadSucceedActivity.this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_to_share:// 分享
                // The user is read again on each share tap; the share text later calls
                // user.getName(), so this field must be set before goToShare runs.
                user = BaseApplication.getUser_2();

                if (user != null && !user.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 123 ties this request to onRequestPermissionsResult, which
                        // calls goToShare for that code whatever the grant results.
                        String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                        ActivityCompat.requestPermissions(UploadSucceedActivity.this, mPermissionList, 123);
                    } else {
                        // Below Android 6.0 permissions are granted at install time, so the share
                        // board opens straight away.
                        goToShare();
                    }

                } else {
                    // When no user is logged in, the login dialog is shown instead and no share
                    // starts.
                    LoginedDialog.loginedcheck(UploadSucceedActivity.this);
                }

                break;
            case R.id.tv_original_all:  //查看更多原创
                Intent intent_origin = new Intent(this, TopOriginalActivity.class);
                startActivity(intent_origin);
                break;
            // The six image ids map to positions 0 to 5 in mOriginTopList.
            case R.id.im_original_one:  //一组原创
                startMusic(0);
                break;
            case R.id.im_original_two:
                startMusic(1);
                break;
            case R.id.im_original_thr:
                startMusic(2);
                break;
            case R.id.im_original_4: //二组原创
                startMusic(3);
                break;
            case R.id.im_original_5: //二组原创
                startMusic(4);
                break;
            case R.id.im_original_6: //二组原创
                startMusic(5);
                break;
            case R.id.back_last:
                finishActivity();

                break;
            case R.id.back_next://首页
                // HomeActivity is started on top; this activity is not finished here.
                Intent intent1 = new Intent(this, HomeActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sharing goes ahead for code 123 even if some permissions were denied.
        if (requestCode == 123) goToShare();
    }

    public void goToShare() {

        // Without the composition extra, only a failure toast is shown.
        if (mLocalCompose != null
                && mLocalCompose != null) {
            // A compose type of "0" labels the share MP3; any other value, including null, labels
            // it MV. The label becomes the bracketed prefix of the share text.
            if (mLocalCompose.getCompose_type() != null &&
                    mLocalCompose.getCompose_type().equals("0")) {
                mv_tv = "MP3";
            } else {
                mv_tv = "MV";
            }


            // Opens the board with six platforms plus one custom copy-link button. The board
            // callback either writes fixed text to the clipboard or starts a second ShareAction
            // for the chosen platform.
            new ShareAction(UploadSucceedActivity.this).withText("趣唱").setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK)
                    .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", "info_icon_1", "info_icon_1")
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                            // The custom button is recognised by its show word, the same string
                            // given to addButton.
                            if (snsPlatform.mShowWord.equals("umeng_sharebutton_custom")) {

                                Toast.makeText(UploadSucceedActivity.this, "复制链接成功", Toast.LENGTH_LONG).show();
                                ClipboardManager cm1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clipboard gets this fixed text, not NetInterface.SHARE_URL.
                                cm1.setText("复制的内容001");
                            } else {

                                // The text combines mv_tv and the user's name. Image and title
                                // come from mLocalCompose, the link is NetInterface.SHARE_URL, and
                                // the outcome goes to umShareListener.
                                new ShareAction(UploadSucceedActivity.this).withText("[" + mv_tv + "]"
                                        + user.getName() + "「" + "趣唱官方" + "」制作")
                                        .setPlatform(share_media).setCallback(umShareListener).withMedia(new UMImage(UploadSucceedActivity.this, mLocalCompose.getCompose_image())).withTargetUrl(NetInterface.SHARE_URL)
                                        .withTitle("" + mLocalCompose.getCompose_name()).share();
                            }
                        }
                    }).open();


        } else {
            toast("获取数据失败");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing results to UMShareAPI lets the Umeng SDK deliver callbacks when control returns
        // from a platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
        // Request code 123, the same code used for the permission request, reopens the share
        // board.
        switch (requestCode) {
            case 123:
                goToShare();
                break;
        }
    }

    /**
     * Defaults to MV; goToShare overwrites it each time before the board opens.
     */
    String mv_tv = "MV";

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // A WEIXIN_FAVORITE result is only logged. Every other platform reports the share with
            // type "0" and an empty remark.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                LogUtils.sysout("分享成功啦---------");
            } else {
                LogUtils.sysout("分享成功啦++++++++");
                tempType = "0";
                sendShareData("0", "");

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(UploadSucceedActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
            LogUtils.sysout("分享失败啦++++++++");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.sysout("分享取消了++++++++");
        }
    };

    /**
     * Reports a completed share through OriginrNet.api_share, sending the user id, worksId,
     * ycVipId, type and remark. The product name falls back to a fixed default when the
     * composition name is null or empty.
     */
    private void sendShareData(final String tempType, final String remark) {

        // If getUser_2 returns null, getId throws; the catch leaves vipId at its previous value,
        // so a still-null vipId takes the not-logged-in branch.
        try {
            vipId = BaseApplication.getUser_2().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vipId != null && !vipId.equals("")) {
            // mLocalCompose is non-null here, because this call only follows a share started from
            // goToShare after its null check.
            String proname = mLocalCompose.getCompose_name();
            if (proname == null || proname.isEmpty()) proname = "趣唱";
            OriginrNet.api_share(this, vipId, worksId, ycVipId, tempType, remark, proname, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    // A failure posts -1 after one second (the network-error toast) and 11 after
                    // 100 ms.
                    handler.sendEmptyMessageDelayed(-1, 1 * 1000);
                    handler.sendEmptyMessageDelayed(11, 100);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    closeProgressDialog();

                    // An OkHttp response body can be read only once, so the text is kept in data
                    // for both parsing calls.
                    String data = response.body().string();

                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);

                    // Code 0 is success and posts 101 and 13; any other code stores the server
                    // message and posts 11.
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(101, 1 * 1000);
                        handler.sendEmptyMessageDelayed(13, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(11, 100);
                    }
                }
            });
        } else {
            handler.sendEmptyMessageDelayed(11, 100);
            toast("未登录或者登录状态出错。");
        }


    }

    /**
     * 获取原创排行数据
     */
    private void updataSucceed() {
        // On a zero code with a non-empty list, it posts 2 and caches the raw reply. An empty list
        // posts 1. A non-zero code stores the message and posts nothing, so the slots stay blank.
        LocalMusicNet.api_OriginTop(this, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                LogUtils.sysout("联网出现网络异常错误！");
                // The error toast is posted after 100 ms, before the cache is tried.
                handler.sendEmptyMessageDelayed(-1, 1 * 100);

                // The list is reset first, so with no cache the slots are left alone and taps pass
                // empty lists.
                mOriginTopList = new ArrayList<>();
                String data = SharedPrefManager.getInstance().getCacheApiuploadorigintop();
                if (data != null && !data.equals("")) {
                    // The cached reply is parsed from its "data" key, the same way as a live
                    // reply.
                    mOriginTopList = UpLoadOriginTop.arrayUpLoadOriginTopFromData(data, "data");
                    if (mOriginTopList != null) {
                        handler.sendEmptyMessageDelayed(2, 100);
                    } else {
                        LogUtils.sysout("没有保存数据");
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                closeProgressDialog();

                String data = response.body().string();

                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    mOriginTopList = UpLoadOriginTop.arrayUpLoadOriginTopFromData(data, "data");

                    if (mOriginTopList != null && mOriginTopList.size() > 0) {
                        handler.sendEmptyMessageDelayed(2, 100);
                        // The whole reply text is cached, so the failure path can parse it again
                        // later.
                        SharedPrefManager.getInstance().cacheApiuploadorigintop(data);


                    } else {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    return;
                }
            }
        });
    }
}

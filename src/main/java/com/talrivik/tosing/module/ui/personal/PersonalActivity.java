/*
 * Shows the signed-in user's personal page: a header with avatar, name, level, sex, signature,
 * visit counts and follow and fan counts, a blurred home background, and a three-tab pager of
 * works. onCreate builds the views and the pager, then fills the header from the user cached in
 * BaseApplication and asks for the forwarded-work total. Each onResume runs auto-login again from
 * the locally stored user id. A success stores the new user and posts message 5, which reloads the
 * background. Changing the background goes through a permission check, a source sheet, album or
 * camera, then cropping. Next the cropped bitmap is written to a private file on a worker thread,
 * message 444 starts the upload, and message 5 follows. Callbacks hand results back by posting
 * what codes to handler, which handMsg switches on, and the ischangimage flag decides whether an
 * activity result belongs to the background flow or is passed on to the first works fragment.
 */
package com.talrivik.tosing.module.ui.personal;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.ImageUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.jpush.JPushManager;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.diyVedio.ChangImageByAlbumActivity;
import com.talrivik.tosing.module.ui.diyVedio.PhotoAlbumActivity;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.localMusic.LocalMusicIndexActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalWorkAdapter;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentWorks;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentWorksCollection;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentWorksOther;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every header control registered in initView and
 * initEvent is routed through the single onClick switch by view id.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * CHANG_Works and CHANG_Personal are matched as request codes in onActivityResult.
     * CHANG_Personal is also the request code for the in-app album picker, and sendShareData
     * reuses it, along with USE_IMGS and USE_CROP, as a handler what.
     */
    public static final int CHANG_Works = 102;
    public static final int USE_IMGS = 11;
    public static final int CHANG_Personal = 101;
    /**
     * Request code for the camera intent built in changImage; a RESULT_OK with this code starts
     * cropping photoUri.
     */
    public static final int USE_CAREMA = 10;
    /**
     * Matched in onActivityResult, where the bitmap in the result extras under "data" is stored in
     * the bitmap field.
     */
    public static final int USE_CROP = 12;
    public static final int GO_CITY = 13;
    public static final int GO_HOMETOWN = 14;
    public static final int CHOOSE_BIG_PICTURE = 15;
    //相册更换图片标签
    private boolean ischangimage = false;

    /**
     * 头像
     */
    private ImageView mybg, back, icon;

    /**
     * 名称
     */
    User user = null;
    private TextView name, rank;

    /**
     * 签名
     */
    private TextView sign;

    /**
     * 今日来访,总访问
     */
    private TextView visit_count, all_count;

    /**
     * 关注,粉丝
     */
    private TextView attention, fans;

    /**
     * 标签栏,viewPager
     */
    private TabLayout tab;
    /**
     * Holds the three work fragments; tab mirrors it through setupWithViewPager, so any title
     * change must rerun that call.
     */
    private ViewPager viewPager;
    /**
     * Opens the sheet offering local works, the in-app album and sharing of the homepage.
     */
    private ImageView tvLocal;

    /**
     * Header container whose height initView fixes at two thirds of its measured width.
     */
    RelativeLayout top;


    private ImageView person_sex;
    private TextView level_tag;
    private ImageView level_tag_image;

    /**
     * fragments and list are parallel by index: 0 is original works, 1 is collection and 2 is
     * forwarded works, and list holds the tab titles for the same positions.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> list = new ArrayList<>();

    PersonalWorkAdapter workAdapter;

    /**
     * Titles are rebuilt from origin, collection and transmit. Fragment instances are created only
     * when their fields are still null, so a repeat call keeps the existing fragments. In initData
     * this runs before the "(0)" titles are assigned, so on that first call the titles are
     * whatever the three fields hold at that moment.
     */
    public void setFragments() {
        list.clear();
        list.add(origin);
        list.add(collection);
        list.add(transmit);

        if (fragmnetWorks0 == null)
            fragmnetWorks0 = new FragmentWorks();
        if (fragmnetWorks1 == null)
            fragmnetWorks1 = new FragmentWorksCollection();
        if (fragmnetWorks2 == null)
            fragmnetWorks2 = new FragmentWorksOther();

        fragments.clear();
        fragments.add(fragmnetWorks0);
        fragments.add(fragmnetWorks1);
        fragments.add(fragmnetWorks2);

        // A new adapter is made on every call; notifyDataSetChanged followed by setupWithViewPager
        // makes the tab row rebuild its tabs from the adapter's titles.
        workAdapter = new PersonalWorkAdapter(getSupportFragmentManager(), fragments, list);
        viewPager.setAdapter(workAdapter);
        workAdapter.notifyDataSetChanged();
        tab.setupWithViewPager(viewPager);
    }

    /**
     * Created lazily in setFragments. fragmnetWorks0 also receives forwarded activity results and
     * the permission callbacks 1234 and 123, so it must exist before those arrive; each use here
     * checks it for null.
     */
    FragmentWorks fragmnetWorks0;
    FragmentWorksCollection fragmnetWorks1;
    FragmentWorksOther fragmnetWorks2;

    /**
     * Follow and fan counts copied from the user; onClick opens the attention or fan list only
     * when the matching count is above zero.
     */
    public int attentionNum;
    public int fanNum;
    String userLeve;
    public String origin;
    public String collection;
    public String transmit;
    /**
     * Total of forwarded works returned by getTransWorkData; message 111 shows it through
     * setTabText(2, transNum).
     */
    public int transNum;
    String userId;
    String userName;
    String sex;
    String signature;
    String imgHead;
    /**
     * Holds the thumbnail taken from a USE_CROP result's extras.
     */
    Bitmap bitmap;

    /**
     * Tag 0 sets the original-works title and tag 1 the collection title; any other tag, not just
     * 2, sets the forwarded title. Example: tag 2 with num 7 gives the trans_work string followed
     * by "(7)". workAdapter must already exist, so setFragments has to run first. list is refilled
     * in place rather than replaced, so any holder of this same list reference sees the new
     * titles.
     */
    public void setTabText(int tag, int num) {
        if (tag == 0) {
            origin = this.getString(R.string.origin_work) + "(" + num + ")";
        } else if (tag == 1) {
            collection = this.getString(R.string.collecion_work) + "(" + num + ")";
        } else {
            transmit = this.getString(R.string.trans_work) + "(" + num + ")";
        }

        list.clear();
        list.add(origin);
        list.add(collection);
        list.add(transmit);

        workAdapter.notifyDataSetChanged();
        tab.setupWithViewPager(viewPager);
    }

    /**
     * Order matters: initView finds the views, initEvent attaches listeners to them, and initData
     * then calls setFragments, which needs viewPager and tab already set.
     */
    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_personal);
        initView();
        initEvent();
        initData();

    }

    /**
     * The image to crop. The camera sheet item sets it to a new MediaStore row the camera writes
     * into, and an album pick replaces it with the picked Uri; both paths pass it to beginCrop.
     */
    private Uri photoUri;


    /**
     * Looks up every header view, sizes the header, and registers listeners for the background
     * image and the tab row.
     */
    private void initView() {
        person_sex = (ImageView) findViewById(R.id.im_person_sex);
        level_tag_image = (ImageView) findViewById(R.id.im_level_tag_image);
        level_tag = (TextView) findViewById(R.id.tv_level_tag);
        mybg = (ImageView) findViewById(R.id.personal_activity_mybg);
        back = (ImageView) findViewById(R.id.personal_activity_ivBack);
        icon = (ImageView) findViewById(R.id.personal_activity_icon);
        name = (TextView) findViewById(R.id.personal_activity_name);
        rank = (TextView) findViewById(R.id.personal_activity_rank);
        sign = (TextView) findViewById(R.id.personal_activity_sign);

        visit_count = (TextView) findViewById(R.id.tv_visit_count);
        all_count = (TextView) findViewById(R.id.tv_all_count);

        attention = (TextView) findViewById(R.id.personal_activity_attention);
        fans = (TextView) findViewById(R.id.personal_activity_fans);
        tab = (TabLayout) findViewById(R.id.personal_activity_tl);
        viewPager = (ViewPager) findViewById(R.id.personal_activity_vp);

        tvLocal = (ImageView) findViewById(R.id.personal_activity_tvLocal);

        top = (RelativeLayout) findViewById(R.id.personal_activity_llTop);

        //宽度测量
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs on both axes gives top's content size before any real
        // layout pass has run.
        top.measure(w, h);
        top.getMeasuredWidth();
        top.getMeasuredHeight();

        // The cast requires top's parent in activity_personal to be a RelativeLayout, or a
        // ClassCastException is thrown here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top.getLayoutParams();
        params.width = top.getMeasuredWidth();
        // Integer maths truncates: a measured width of 900 gives a height of 600, and a width of
        // 1000 gives 2000 / 3 = 666.
        params.height = top.getMeasuredWidth() * 2 / 3;
        top.setLayoutParams(params);


        // Tapping the background starts the background change in onClick.
        mybg.setOnClickListener(this);
        // The tab listener only logs; switching pages is left to the TabLayout and ViewPager
        // pairing.
        tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                LogUtils.sysout("onTabSelected" + tab.toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.sysout("onTabUnselected" + tab.toString());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.sysout("onTabReselected=" + tab.toString());
            }
        });

    }

    /**
     * Back, follow count, fan count and the local-works icon all route to onClick.
     */
    private void initEvent() {
        back.setOnClickListener(this);

        attention.setOnClickListener(this);
        fans.setOnClickListener(this);
        tvLocal.setOnClickListener(this);
    }

    /**
     * If getUser_2 returns null, only a toast is shown: the header stays empty, no forwarded-works
     * request is made and the three title fields are never given their "(0)" values.
     */
    private void initData() {

        setFragments();
        user = BaseApplication.getUser_2();

        if (user != null) {
            imgHead = user.getImgHeadUrl();
            userName = user.getName();
            userLeve = user.getLevel();
            sex = user.getSex();
            signature = user.getRemark();
            attentionNum = user.getGznum();
            fanNum = user.getFsnum();
            userId = user.getId();
            homeImgUrl = user.getHomeImgUrl();

            // Only a non-empty URL triggers setIcon; otherwise mybg keeps whatever the layout
            // gives it.
            if (homeImgUrl != null && !homeImgUrl.equals("")) {
                setIcon(mybg, homeImgUrl);
            }

            ImageLoader.getImageViewLoad(icon, imgHead, R.drawable.default_icon);
            name.setText(userName);
            rank.setText("Lv." + userLeve);
            // Only the string "1" shows the male icon; any other value, including null, shows the
            // female icon. Calling equals on the literal keeps a null sex from throwing.
            if ("1".equals(sex)) {
                getResources().getDrawable(R.drawable.male);
                person_sex.setImageResource(R.drawable.male);
            } else {
                getResources().getDrawable(R.drawable.female);
                person_sex.setImageResource(R.drawable.female);
            }

            level_tag.setText(user.getLevelName());
            ImageLoader.getImageViewLoad(level_tag_image, user.getLevelImg(), R.mipmap.qc_level_tag01);

            attention.setText(this.getString(R.string.attention) + attentionNum);
            fans.setText(this.getString(R.string.fans) + fanNum);

            // A null or empty signature falls back to the default_signature resource.
            if (signature != null && !signature.equals("")) {
                sign.setText(signature);
            } else {
                sign.setText(R.string.default_signature);
            }

            // The two visitor lines are joined from several getters; any exception is printed and
            // the steps below still run.
            try {
                visit_count.setText(this.getString(R.string.today_vistor) + user.getTodayFkNum() + this.getString(R.string.beat_country) + user.getFkBfb() + this.getString(R.string.de_user));
                all_count.setText(this.getString(R.string.total_visitor) + user.getAllFkNum());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Its result comes back by posting 111, which calls setTabText(2, transNum) and
            // rebuilds all three titles from the fields assigned just below.
            getTransWorkData();

            // Placeholders until real counts arrive; setTabText later replaces one title per call.
            origin = this.getString(R.string.origin_work) + "(0)";
            collection = this.getString(R.string.collecion_work) + "(0)";
            transmit = this.getString(R.string.trans_work) + "(0)";

        } else {
            toast("获取登录信息失败，请重新确认");
        }

    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {

            case 5:
                // Re-reads the user from BaseApplication, where handApi_autoLogin and updataimage
                // store it, so a new homeImgUrl takes effect.
                user = BaseApplication.getUser_2();
                homeImgUrl = user.getHomeImgUrl();
                if (homeImgUrl != null && !homeImgUrl.equals("")) {
                    setIcon(mybg, homeImgUrl);
                }
                break;
            case 111:
                setTabText(2, transNum);
                break;

            case 444:
                LogUtils.sysout("保存成功之后，去上传");
                updataimage();
                break;
            default:
                break;
        }
    }


    // 获取转发作品
    private void getTransWorkData() {
        // Asks for page "1" of this user's forwarded works and uses only the total. A failure is
        // ignored, so the forwarded title keeps "(0)".
        PersonalNet.api_TransWork(userId, "1", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read as a string only once; data is reused for the code check
                // and the parse.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                // Only return code 0 is handled; any other code leaves transNum unchanged and
                // posts nothing.
                if (code == 0) {
                    //转发作品列表
                    OriginWorkNew mOriginWorkNew = OriginWorkNew.objectFromData(data, "data");
                    if (mOriginWorkNew != null && !mOriginWorkNew.equals("")) {
                        // transNum is written here and read by handMsg when 111 arrives, so the
                        // count travels through the field rather than the message.
                        transNum = mOriginWorkNew.getTotal();
                        handler.sendEmptyMessage(111);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击更改图片
            case R.id.personal_activity_mybg:
                // Set before any picker opens so that onActivityResult treats the next result as
                // part of the background change instead of forwarding it to fragmnetWorks0.
                ischangimage = true;

                // Below Marshmallow, permissions are granted at install time, so the source sheet
                // opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /***申请权限*/
                    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                    // Only write-storage is checked. If it is missing, the whole list is requested
                    // with code 2234, and onRequestPermissionsResult opens changImage only once
                    // write-storage is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, mPermissionList, 2234);
                        return;
                    }
                    changImage();
                } else {

                    changImage();
                }


                break;
            case R.id.personal_activity_ivBack:
                PersonalActivity.this.finish();
                break;
            case R.id.personal_activity_tvLocal:
                // Three choices: local works, the in-app album, and sharing the homepage.
                new ActionSheetDialog(this)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(getString(R.string.local_work), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(PersonalActivity.this, LocalMusicIndexActivity.class);
                                        PersonalActivity.this.startActivity(intent);

                                    }
                                })
                        .addSheetItem(getString(R.string.quchang_ablum), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(PersonalActivity.this, PhotoAlbumActivity.class);
                                        PersonalActivity.this.startActivity(intent);
                                    }
                                })
                        .addSheetItem(getString(R.string.share_to_homepage), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        // On Marshmallow and above the share first requests
                                        // permissions with code 12345, and
                                        // onRequestPermissionsResult then calls goToShare whatever
                                        // the user granted.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                                            ActivityCompat.requestPermissions(PersonalActivity.this, mPermissionList, 12345);
                                        } else {

                                            goToShare();
                                        }

                                    }
                                })
                        .show();
                break;
            case R.id.personal_activity_attention:
                // A count of zero makes the tap do nothing; otherwise the user id and the count
                // are passed as extras.
                if (attentionNum > 0) {
                    Intent intent = new Intent(this, AttentionActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("attentionNum", attentionNum);
                    startActivity(intent);
                }
                break;
            case R.id.personal_activity_fans:
                if (fanNum > 0) {
                    Intent intent = new Intent(this, FanActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("fanNum", fanNum);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Share target link. It starts as SHARE_apk, and goToShare overwrites it with the user's URL
     * when there is one; that value then persists for later shares.
     */
    String personalurl = NetInterface.SHARE_apk;
    /**
     * Holds the last error message returned by the share report in sendShareData.
     */
    String responsemsg = "请求数据为空";
    /**
     * Home background URL, taken from the user in initData and handMsg and from the upload
     * response in updataimage.
     */
    String homeImgUrl;

    /**
     * Opens a WEIXIN/QQ board whose pick shares a link
     * to personalurl. With a non-empty user URL, that URL and the user's avatar are used.
     * Otherwise the image is SHARE_IMAGE and personalurl keeps its last value, which starts as
     * SHARE_apk.
     */
    public void goToShare() {
        LogUtils.sysout("+++++++++++++++++分享url" + personalurl);
        LogUtils.sysout("goToShare++++++++++");

        // Both branches open the same two-platform board; they differ only in the image, the
        // user's avatar URL or SHARE_IMAGE, and in whether personalurl is replaced.
        if (user != null && user.getUrl() != null && !user.getUrl().equals("")) {
            personalurl = user.getUrl();



            new ShareAction(this).withText(getString(R.string.quchang_tech)).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // The platform-specific share is built only after the user picks a board
                    // entry, and it reads user and personalurl at that moment.
                    new ShareAction(PersonalActivity.this).withText("" + NetInterface.SHARE_IMAGE).setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withMedia(new UMImage(PersonalActivity.this, user.getImgHeadUrl()))
                            .withTargetUrl(personalurl)
                            .withTitle("" + NetInterface.SHARE_reting).withText("" + NetInterface.SHARE_home)
                            .share();
                }
            }).open();
        } else {


            new ShareAction(this).withText(getString(R.string.quchang_tech)).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    new ShareAction(PersonalActivity.this).withText("" + NetInterface.SHARE_IMAGE).setPlatform(share_media)
                            .setCallback(umShareListener)
                            .withMedia(new UMImage(PersonalActivity.this, NetInterface.SHARE_IMAGE))
                            .withTargetUrl(personalurl)
                            .withTitle("" + NetInterface.SHARE_reting).withText("" + NetInterface.SHARE_home)
                            .share();
                }
            }).open();
        }

    }

    /**
     * A successful share is reported through sendShareData("0", ""), except on WEIXIN_FAVORITE,
     * which only logs. An error toasts the platform name, and a cancel only logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                LogUtils.sysout("分享成功啦---------");
            } else {
                LogUtils.sysout("分享成功啦++++++++");
                sendShareData("0", "");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(PersonalActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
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
     * 上报分享记录
     */
    private void sendShareData(String tempType, String remark) {
        String vipId = "";
        try {
            vipId = BaseApplication.getUser_2().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == vipId || vipId.equals("")) {

        } else {
            OriginrNet.api_share(this, vipId, "", "", tempType, remark, "0", new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //关闭等待框
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    // Posts -1 and USE_IMGS; handMsg has no case for either, so these posts have
                    // no visible effect here.
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    handler.sendEmptyMessageDelayed(USE_IMGS, 100);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //关闭等待框
                    closeProgressDialog();

                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    // 解析返回结果

                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        // Both what codes fall to handMsg's default branch, so only the closed
                        // dialog shows that the report succeeded.
                        handler.sendEmptyMessageDelayed(CHANG_Personal, 1000);
                        handler.sendEmptyMessageDelayed(USE_CROP, 100);
                    } else {

                        // The server's message is kept in responsemsg; nothing in this class reads
                        // it afterwards.
                        responsemsg = JsonParserFirst.getRetMsg(data);

                        handler.sendEmptyMessageDelayed(USE_IMGS, 100);
                    }

                }
            });
        }

    }

    @Override
    protected void onResume() {

        // Runs each time the activity comes to the foreground, so profile changes made on other
        // screens show up here.
        login();

        // 友盟统计
        MobclickAgent.onResume(this);
        super.onResume();

    }

    private void login() {
        // user is replaced by a blank User before the request, so until the response arrives it no
        // longer holds the data shown in the header.
        user = new User();

        String uid = null;
        try {
            // A missing local user makes this chain throw; the exception is caught and uid stays
            // null, which takes the JPush reset branch.
            uid = SharedPrefLogin.getInstance().getUserFromLocal().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.sysout("请求数据uid=" + uid);
        // With no stored id, push is resumed with an empty alias and no login request is made.
        if (uid == null || "".equals(uid)) {
            JPushManager.getInstance().resumeJPush();
            JPushManager.getInstance().setAlias("");
        } else {
            handApi_autoLogin(uid);
        }
    }

    /**
     * On return code 0 the parsed user is stored in BaseApplication, marked as logged in, and used
     * as the push alias, and message 5 reloads the background. A network failure only closes the
     * progress dialog.
     */
    private void handApi_autoLogin(String uid) {
        LoginNet.api_autoLogin(this, uid, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //关闭等待框
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //关闭等待框
                closeProgressDialog();

                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                // 解析返回结果

                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    User mUser = User.objectFromData(data, "data");
                    user = mUser;
                    LogUtils.sysout("登录返回结果:" + mUser);
                    if (user != null && !user.equals("")) {
                        ((BaseApplication) getApplicationContext()).setUser(user);
                        BaseApplication.setIslogined(true);
                        JPushManager.getInstance().resumeJPush();
                        JPushManager.getInstance().setAlias(user.getId());
                        handler.sendEmptyMessage(5);
                    }

                }

            }
        });
    }

    /**
     * Offers three background sources. The in-app album returns with request code CHANG_Personal,
     * the phone album goes through Crop.pickImage and returns as REQUEST_PICK, and the camera
     * returns as USE_CAREMA.
     */
    public void changImage() {
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(R.string.change_home_background))
                .addSheetItem(getString(R.string.quchang_ablum), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(PersonalActivity.this, ChangImageByAlbumActivity.class);
                                intent.putExtra("changbyAlbum", 1);
                                startActivityForResult(intent, CHANG_Personal);
                            }
                        })
                .addSheetItem(getString(R.string.mobile_album), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                /***剪切图片***/
                                Crop.pickImage(PersonalActivity.this);
                            }
                        })
                .addSheetItem(getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                ContentValues values = new ContentValues();
                                // Inserts an empty image row and tells the camera to write into
                                // it. The Uri is kept in photoUri because the USE_CAREMA branch
                                // crops it rather than reading the returned intent.
                                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(intent, USE_CAREMA);
                            }
                        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result whose resultCode equals CHANG_Personal always reaches fragmnetWorks0 here, even
        // during a background change.
        if (resultCode == CHANG_Personal && null != fragmnetWorks0) {
            fragmnetWorks0.onActivityResult(requestCode, resultCode, data);
        }
        // Without a pending background change, every result goes to fragmnetWorks0; otherwise it
        // is handled below.
        if (!ischangimage && null != fragmnetWorks0) {
            fragmnetWorks0.onActivityResult(requestCode, resultCode, data);
        } else {
            // Cleared once a result has been taken; beginCrop sets it again so the crop result
            // that follows also lands in this branch.
            ischangimage = false;
            LogUtils.sysout("resultCode = " + resultCode + " requestCode = " + requestCode);
            switch (resultCode) {
                // 回调
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        //相机的方式获取图片
                        case USE_CAREMA:
                            // Crops the image the camera wrote into photoUri.
                            beginCrop(photoUri);
                            LogUtils.sysout("**********SE_CAREMA");
                            break;

                        // 剪切方式
                        case Crop.REQUEST_CROP:
                            LogUtils.sysout("+++++++++++++REQUEST_CROP");
                            // Passes the result code, which is RESULT_OK at this point, on to
                            // handleCrop.
                            handleCrop(resultCode, data);
                            break;
                        case USE_CROP:
                            LogUtils.sysout("+++++++++++++USE_CROP");
                            Bundle extras = data.getExtras();
                            bitmap = (Bitmap) extras.get("data");

                            break;
                        // 相册获取图片地址
                        case Crop.REQUEST_PICK:
                            LogUtils.sysout("+++++++++++++REQUEST_PICK");
                            // A null Uri from the album leaves photoUri as it was and starts no
                            // crop.
                            Uri uri = data.getData();
                            if (null != uri && !uri.equals("")) {
                                photoUri = uri;
                                beginCrop(photoUri);
                            }
                            break;
                        case 65536:
                            beginCrop(photoUri);
                            break;
                        case PersonalActivity.CHANG_Works:
                            LogUtils.sysout("CHANG_Works 通过相册修改成功");
                            try {
                                // Asks fragmnetWorks0 to refresh its works; any exception,
                                // including one thrown while it is still null, is printed and
                                // ignored.
                                fragmnetWorks0.changNewData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        //通过相册修改
                        case PersonalActivity.CHANG_Personal:
                            LogUtils.sysout("CHANG_Personal通过相册修改成功");
                            // The in-app album pick is complete; message 5 reloads the background
                            // from the user held by BaseApplication one second later.
                            handler.sendEmptyMessageDelayed(5, 1000);
                            break;
                        default:
                            break;
                    }
                    break;
                //修改失败
                case Crop.RESULT_ERROR:
                    // This case has no break of its own and falls into default, which only breaks.
                    toast("获取图片出错，请使用其他方式更换！");
                default:
                    break;
            }
        }
    }

    /**
     * 开始裁剪图片
     */
    public void beginCrop(Uri source) {

        // Keeps the flag set so that the crop result returns to the background branch of
        // onActivityResult. A null source returns without cropping and leaves the flag set.
        ischangimage = true;

        if (source == null || source.equals("")) {
            return;
        } else {
            // The output always goes to one file named "cropped" in the cache directory, so each
            // crop replaces the last one.
            Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(outputUri).outputSize(500).asSquare(16, 9).start(this);// 长方形截图
        }


    }

    /**
     * 处理图片
     */
    public void handleCrop(int resultCode, Intent result) {
        // Decoding the cropped file runs on the calling thread; only writing the file runs on a
        // new thread. A null decode result saves nothing.
        if (resultCode == Activity.RESULT_OK) {
            // 获取图片本地地址
            Uri uri = Crop.getOutput(result);
            if (null == uri || uri.equals("")) {
                return;
            } else {
                // 解析bitmap
                String path = AppUtil.getImagePath(this, uri);
                Bitmap bit = BitmapFactory.decodeFile(path);

                // 保存到本地
                if (bit != null) {
                    LogUtils.log("tag", "" + bit.getWidth());
                    LogUtils.log("tag", "" + bit.getHeight());

                    new Thread() {
                        public void run() {
                            saveIcon(bit);
                        }
                    }.start();
                }

            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error, the toast shows the message of the throwable that Crop.getError
            // returns.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * PNG is lossless, so the quality of 100 passed to compress has no effect.
     */
    private static Bitmap.CompressFormat iconType = Bitmap.CompressFormat.PNG;

    /**
     * 保存主页背景图片
     */
    public void saveIcon(Bitmap bitMap) {
        FileOutputStream fos = null;
        try {
            fos = PersonalActivity.this.openFileOutput(getIconName(), Context.MODE_PRIVATE);
            bitMap.compress(iconType, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    handler.sendEmptyMessageDelayed(444, 100);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * One fixed name shared by saveIcon and updataimage, so both refer to the same file.
     */
    private String getIconName() {
        return "home_image.png";
    }

    /**
     * Uploads the saved background for the user held by BaseApplication. On return code 0,
     * data.homeImgUrl is copied into that user and stored back in the application, and message 5
     * reloads and blurs the new background one second later. Any other code shows the server
     * message as a toast.
     */
    private void updataimage() {
        this.showProgressDialog("提交数据", true);
        File file = null;
        try {
            file = new File(this.getFileStreamPath(getIconName()).getAbsolutePath());
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == file) {
            LogUtils.sysout("**************图片***********:" + file);
        } else {

            // This local user hides the field of the same name; the upload callback updates this
            // object.
            User user = BaseApplication.getUser_2();
            if (null == user) {
                this.closeProgressDialog();
                this.toast("未登录。");
                return;
            }

            // 获得本地图片后上传
            String uid = user.getId();
            String requrl = NetInterface.SERVER_URL + "vip/vipPhoto.do";
            LoginNet.api_homePhoto(this, uid, "", "image.png", file, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    //关闭等待框
                    PersonalActivity.this.closeProgressDialog();
                    LogUtils.sysout("联网登录出现网络异常错误！");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //关闭等待框
                    PersonalActivity.this.closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("修改我的主页图片返回结果:" + data);
                    // 解析返回结果

                    int code = JsonParserFirst.getRetCode(data);

                    if (code == 0) {
                        try {
                            JSONObject object = new JSONObject(data);

                            JSONObject jsonObject = object.getJSONObject("data");
                            // getString throws JSONException if the key is missing; the catch then
                            // skips updating the stored user, but message 5 is still posted.
                            homeImgUrl = jsonObject.getString("homeImgUrl");

                            user.setHomeImgUrl(homeImgUrl);
                            ((BaseApplication) PersonalActivity.this.getApplicationContext()).setUser(user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        handler.sendEmptyMessageDelayed(5, 1000);

                    } else {
                        PersonalActivity.this.toast(JsonParserFirst.getRetMsg(data));
                    }

                }
            });

        }

    }

    //*******权限申请(回调)******
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request codes 1234 and 123 start fragmnetWorks0's image change and share, 2234 reopens
        // this background sheet, and 12345 starts this homepage share.
        LogUtils.sysout("-----------权限回调成功----------");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //判断请求码  做相应处理
        switch (requestCode) {
            case 1234:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                // Opens the fragment's image change only if write-storage is granted at the moment
                // of this callback.
                if (null != fragmnetWorks0 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    fragmnetWorks0.changImage();
                }

                break;
            case 2234:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    changImage();
                }
                break;
            // Starts the fragment's share without looking at the grant results.
            case 123:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                if (null != fragmnetWorks0) {
                    fragmnetWorks0.goToShare();
                }
                break;
            // Shares whatever was granted; a denial does not stop goToShare.
            case 12345:
                goToShare();
                break;
            default:
                break;
        }
    }

    //*************加载主页背景图片******************
    private void setIcon(ImageView iv, String iconUrl) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(com.talrivik.tosing.R.drawable.tv_mv).showImageForEmptyUri(R.drawable.tv_mv).showImageOnFail(com.talrivik.tosing.R.drawable.tv_mv).cacheInMemory(true).cacheOnDisc(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(iconUrl, iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtils.sysout("onLoadingFailed++++++++++++++++++");

                // On failure the tv_mv resource is blurred in place of the missing image; a
                // cancelled load leaves the view as it is.
                setBg(iv, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                LogUtils.sysout("onLoadingComplete++++++++++++++++++");
                setBg(iv, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.sysout("onLoadingCancelled++++++++++++++++++");
            }
        });
    }

    /**
     * 设置图片
     */
    private void setBg(ImageView iv, Bitmap map) {
        // A null bitmap is replaced by the decoded tv_mv resource, so doBlur always receives the
        // fallback when the load failed.
        doBlur(iv, map == null ? BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv) : map);

    }

    /**
     * Shrinks and blurs on a new thread with a blur strength of 8. The intermediate bitmap is
     * recycled right after blurring, and only the blurred result is shown.
     */
    private void doBlur(final ImageView iv, final Bitmap bitmap) {
        new Thread() {
            public void run() {
                try {
                    Bitmap map = ImageUtil.compressImageAndSize(bitmap);
                    final Bitmap bit = ImageUtil.doBlur(map, 8, false);
                    if (map != null) {
                        map.recycle();
                    }
                    // Views may only be touched on the UI thread, so the result is posted back
                    // through iv.
                    iv.post(new Runnable() {
                        @Override
                        public void run() {
                            iv.setImageBitmap(bit);
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }.start();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with MobclickAgent.onResume in onResume so that each visible period counts as a
        // session for statistics.
        MobclickAgent.onPause(this);/**友盟统计*/
    }


}

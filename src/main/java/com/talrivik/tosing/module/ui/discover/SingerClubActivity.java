/*
 * Shows the singer-circle feed: a ListView whose header holds a cover image, the user's avatar and
 * nickname, filled page by page from DiscoverNet.api_gyqIndex with pull-to-refresh and load-more.
 * The network callbacks do not change the list or header themselves; they post numbered messages
 * to the inherited handler, and handMsg applies them (2 replaces the list, 3 appends, 1 shows the
 * empty state, 0 reloads the header from the stored user). curPage, type and islast are the shared
 * paging state, and each request captures its page number so its callback knows whether it
 * answered a first page. The cover can come from an in-app album, the gallery or the camera;
 * gallery and camera images are cropped, written to a private file and uploaded, after which the
 * stored user's cover URL is updated and the header reloaded. Item clicks open a profile or a
 * detail screen that receives index-aligned lists of every loaded item.
 */
package com.talrivik.tosing.module.ui.discover;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SingerClub;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.discover.adapter.SingerClubAdapter;
import com.talrivik.tosing.module.ui.discover.net.DiscoverNet;
import com.talrivik.tosing.module.ui.discover.popupwindow.PopUpChooseClubUtils;
import com.talrivik.tosing.module.ui.diyVedio.ChangImageByAlbumActivity;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 歌友圈主界面
 */
public class SingerClubActivity extends BaseMusicActivity implements View.OnClickListener, AdapterCommonListener<SingerClub.ResultsBean> {
    /**
     * Request codes for startActivityForResult; onActivityResult matches USE_CAREMA, USE_CROP and
     * CHANG_Club against the request code, and CHANG_Club also against the result code.
     */
    public static final int CHANG_Club = 103;
    public static final int CHOOSE_BIG_PICTURE = 5;
    public static final int GO_CITY = 3;
    public static final int GO_HOMETOWN = 4;
    public static final int USE_CAREMA = 0;
    public static final int USE_CROP = 2;
    public static final int USE_IMGS = 1;
    /**
     * 拍照或选择的图片Uri
     */
    private Uri photoUri;
    /**
     * 俱乐部数据列表
     */
    private ListView mListView;
    /**
     * 返回
     */
    private ImageView bt_back;
    /**
     * 头标题
     */
    private TextView top_text;
    /**
     * 没有数据提示
     */
    private LinearLayout no_data_show;
    /**
     * 头布局中：封面
     */
    private ImageView club_image;
    /**
     * 我的图像
     */
    private CircleImageView my_image;
    /**
     * 昵称
     */
    private TextView nick_value;
    /**
     * 适配器
     */
    private SingerClubAdapter madapter;
    /**
     * ImageOnFail is the avatar fallback and ImageOnFail_club the cover fallback handed to
     * ImageLoader when a load fails.
     */
    private int ImageOnFail = R.drawable.default_icon;
    private int ImageOnFail_club = R.drawable.tv_mv;
    /**
     * 新的位图
     */
    private Bitmap newbitmap = null;
    /**
     * TwinklingRefreshLayout
     */
    private TwinklingRefreshLayout refreshLayout;
    /**
     * 是否最后一页数据
     */
    boolean islast = false;
    /**
     * 背景图地址
     */
    private String bgUri;
    /**
     * 右边按钮
     */
    private ImageView bt_right;
    /**
     * 俱乐部数据
     */
    private SingerClub singersclub;
    /**
     * 当前用户
     */
    User user;
    /**
     * 覆盖宽度
     */
    int cover_width = 0;
    /**
     * 覆盖高度
     */
    int cover_height = 0;
    /**
     * vip的id
     */
    String ycvipid;
    /**
     * ycvipids, ids, types, names and singerNames are parallel lists rebuilt by getIntentData on
     * each detail click, so entry k of each describes the same item; the single-value fields
     * beside them are scratch variables of that loop.
     */
    private ArrayList<String> ycvipids = new ArrayList<String>();
    /**
     * id
     */
    String id;
    private ArrayList<String> ids = new ArrayList<String>();
    /**
     * 音乐的类型
     */
    String musictype;
    private ArrayList<String> types = new ArrayList<String>();
    /**
     * name
     */
    String name;
    private ArrayList<String> names = new ArrayList<String>();
    /**
     * 演唱者的名字
     */
    String singerName;
    private ArrayList<String> singerNames = new ArrayList<String>();
    /**
     * 保存的、所有的俱乐部数据
     */
    private SingerClub singerscluball;
    /**
     * 返回响应消息
     */
    String responsemsg = "请求数据为空";
    /**
     * 当前页数
     */
    private int curPage = 0;
    /**
     * 列表类型
     */
    private String type = "0";
    private SingerClub.ResultsBean item = new SingerClub.ResultsBean();

    /**
     * Applies the numbered messages posted by network callbacks, upload steps and the popup; the
     * page for cases 2 and 3 arrives in msg.obj, while the other cases read activity fields such
     * as responsemsg and newbitmap.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                // 网络异常
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                // 刷新背景图和用户信息
                initData();
                break;
            case 1:
                // 还没有数据
                no_data_show.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                toast(responsemsg);
                break;
            case 2:
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The fetched page travels in msg.obj, so a later fetch cannot replace it before
                // this message runs.
                madapter.setDataList(((SingerClub) msg.obj).getResults());
                break;
            case 3:
                // 加载更多，数据添加到当前适配器中！
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.addDataList(((SingerClub) msg.obj).getResults());
                break;
            case 10:
                // 设置背景图片
                club_image.setImageBitmap(newbitmap);
                break;
            case 11:
                // 重新启用右边按钮
                bt_right.setEnabled(true);
                break;
            case 123:
                // Uploads the saved cover file; reached after saveIcon finishes writing it and
                // after a system-crop result.
                upclubimage();
                break;
        }
    }

    /**
     * 判断是否是切换
     */
    boolean changopenChoose = false;
    /**
     * 新的位置
     */
    int newpostion = 0;

    /**
     * 弹出框
     */
    PopUpChooseClubUtils mPopupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_club);
        // photoUri is restored so a camera or gallery result delivered to a recreated activity can
        // still be cropped; onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        // singerscluball starts empty and is replaced by the first page; later pages are appended
        // to it.
        singerscluball = new SingerClub();
        initView();
        initData();
        // curPage must be 1 before the first fetch, because getClubData treats any page below 2 as
        // a first page that replaces the list and is cached.
        curPage = 1;
        getClubData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // The user is reread on every call, so message 0 picks up a cover URL changed by
        // upclubimage.
        user = BaseApplication.getUser_2();
        getIntent();
        // 获取背景
        try {
            // 从本地读取数据
            bgUri = user.getGyqImgUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If user is null its getter throws, the exception is caught and bgUri keeps its earlier
        // value; on the first call that is null, so the default cover drawable is used.
        if (bgUri != null) {
            ImageLoader.getImageViewLoad(club_image, bgUri, ImageOnFail_club);
        } else {
            club_image.setImageResource(R.drawable.tv_mv);
        }
        // 从保存的数据中,获取用户头像
        if (user != null) {
            ImageLoader.getImageViewLoad(my_image, user.getImgHeadUrl(), ImageOnFail);
            nick_value.setText(user.getName());
        } else {
            my_image.setImageResource(R.drawable.default_icon);
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // Must be set before newHeadView runs, because initCover sizes the header from this width.
        cover_width = getResources().getDisplayMetrics().widthPixels;// 设置覆盖的宽
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        mListView = (ListView) findViewById(R.id.list_club);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // The header is added before setAdapter below, the order ListView requires on older
        // Android versions.
        newHeadView();

        top_text.setText("歌友圈");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.top_whistle_blowing);

        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        // The activity is the adapter's listener; taps come back through click with the row's item
        // rather than a list position.
        madapter = new SingerClubAdapter(this);
        madapter.setListener(this);
        mListView.setAdapter(madapter);
        // 下拉刷新，上拉加载
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both gestures wait two seconds before acting, and finishRefreshing is called
                // right after the request starts, not when its data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getClubData();
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage++;
                        // islast comes from the latest response, so after the final page each
                        // further pull only shows the toast.
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getClubData();
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);

            }
        });
    }

    /**
     * 新的头布局
     */
    private void newHeadView() {
        // Inflated with no parent; its size is set explicitly by initCover.
        View head_detail = View.inflate(this, R.layout.item_discover_singer_club_head, null);

        RelativeLayout big = (RelativeLayout) head_detail.findViewById(R.id.rl_big_layout);
        club_image = (ImageView) head_detail.findViewById(R.id.iv_club_image);
        nick_value = (TextView) head_detail.findViewById(R.id.tv_nick);
        my_image = (CircleImageView) head_detail.findViewById(R.id.civ_my_image);

        club_image.setOnClickListener(this);
        my_image.setOnClickListener(this);

        // 设置高度
        initCover(big);
        // 添加头布局
        mListView.addHeaderView(head_detail);
    }

    /**
     * 覆盖的初始化
     *
     * @param head_detail
     */

    private void initCover(RelativeLayout head_detail) {

        // 封面
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cover_width, cover_width * 9 / 16);

        // 头布局
        RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(cover_width, cover_width * 9 / 16 + DensityUtil.dip2px(this, 30));

        // The cover is a 16:9 box across the screen and the header is 30 dp taller; for a 1080 px
        // width the cover is 1080*9/16 = 607 px (integer division drops the .5) and the header 607
        // px plus 30 dp converted by DensityUtil.
        head_detail.setLayoutParams(headparams);
        club_image.setLayoutParams(params);
        club_image.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.back_last:
                finishActivity();
                break;
            //改变背景图片
            case R.id.iv_club_image:
                changCover();
                break;
            case R.id.civ_my_image:
                // Tapping one's own avatar opens the personal page; other users' pages are reached
                // through click.
                Intent intent = new Intent(this, PersonalActivity.class);
                startActivity(intent);
                break;
            //弹窗
            case R.id.back_next:
                // 弹出框
                openChoose();
                break;
        }
    }

    /**
     * 切换弹出框
     */
    private void openChoose() {
        // A call while changopenChoose is true only clears the flag, so the next tap opens the
        // popup again; opening disables bt_right until message 11 re-enables it.
        if (changopenChoose) {
            changopenChoose = false;
        } else {
            // 设置禁止再次点击
            bt_right.setEnabled(false);
            changopenChoose = true;
            // 打开菜单
            openPopupWindow();
        }

    }

    /**
     * 打开弹出窗口
     */
    private void openPopupWindow() {
        // A popup is obtained on each opening, and its callback receives the choice as numeric
        // text.
        mPopupWindow = PopUpChooseClubUtils.getEntrance(this, null);

        mPopupWindow.showPopupWindow(bt_right, new PopUpChooseClubUtils.GoSearchForHistory() {
            @Override
            public void goSearchForHistory(String searchStr) {
                handler.sendEmptyMessageDelayed(11, 1000L);
                // searchStr must be decimal text, or parseInt throws NumberFormatException before
                // changopenChoose is reset. Choice 1 selects list type 2 and choice 2 type 1; each
                // refetches from page 1 only when the type actually changes, so picking the
                // current list again sends no request. Choice 0 sets type 0 without fetching.
                switch (Integer.parseInt(searchStr)) {
                    case 0:
                        type = "0";
                        break;
                    case 1:
                        if (!type.equals("2")) {
                            type = "2";
                            curPage = 1;
                            getClubData();
                        }
                        break;
                    case 2:
                        if (!type.equals("1")) {
                            curPage = 1;
                            type = "1";
                            getClubData();
                        }

                        break;
                    case 3:
                        if (!type.equals("0")) {
                            type = "0";
                            curPage = 1;
                            getClubData();
                        }

                        break;
                    default:
                        break;
                }
                changopenChoose = false;
            }
        });
    }

    /**
     * 改变背景图
     */
    public void changCover() {
        // Offers three cover sources: the in-app album, whose result comes back as CHANG_Club, the
        // gallery through Crop.pickImage, and the camera.
        new ActionSheetDialog(this).builder().setTitle("更换背景图").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("趣唱相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                Intent intent = new Intent(SingerClubActivity.this, ChangImageByAlbumActivity.class);
                intent.putExtra("changbyAlbum", 3);
                startActivityForResult(intent, CHANG_Club);
            }

        }).addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                Crop.pickImage(SingerClubActivity.this);
            }
        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                // An empty MediaStore entry is created first so the camera writes its photo to a
                // known content Uri; photoUri keeps it for the USE_CAREMA result and across
                // recreation.
                photoUri = SingerClubActivity.this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, USE_CAREMA);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only RESULT_OK results reach the request-code switch. Any other result code except 103
        // and a crop error (404) is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // 使用相机
                    case USE_CAREMA:
                        beginCrop(photoUri);
                        break;
                    // 使用裁剪的返回数据
                    case USE_CROP:
                        // 直接获取照片，
                        newbitmap = (Bitmap) result.getExtras().get("data");
                        handler.sendEmptyMessageDelayed(123, 100L);
                        break;
                    case CHANG_Club:
                        // 通过趣唱相册修改背景后,刷新背景
                        handler.sendEmptyMessageDelayed(0, 1000L);
                        handler.sendEmptyMessageDelayed(10, 100L);
                        LogUtils.sysout("CHANG_Club 通过相册修改成功");
                        break;
                    // 裁剪照片
                    case Crop.REQUEST_CROP:
                        handleCrop(resultCode, result);
                        break;
                    // 手机相册选择图片
                    case Crop.REQUEST_PICK:
                        Uri uri = result.getData();
                        // An empty pick leaves photoUri and the cover unchanged; otherwise the
                        // picked Uri is kept and cropped.
                        if (uri == null || uri.equals("")) ;
                        else {
                            photoUri = uri;
                            beginCrop(uri);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case CHANG_Club:
                handler.sendEmptyMessageDelayed(0, 1000L);
                handler.sendEmptyMessageDelayed(10, 100L);
                LogUtils.sysout("CHANG_Club 通过相册修改成功");
                break;
            case Crop.RESULT_ERROR:
                if (requestCode == Crop.REQUEST_CROP) {
                    handleCrop(resultCode, result);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // doNext acts only on permission request code 123, which is unrelated to handler message
        // 123.
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 123) {
            // Only the first grant result is checked; once it is granted, the system crop starts
            // on photoUri.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPhotoZoom(photoUri);
            } else {
                toast("授权不成功");
            }
        }
    }

    // 直接裁剪
    private void beginCrop(Uri source) {
        if (source == null || source.equals("")) {

        } else {
            // Every crop reuses one output path, cropped, in the cache directory; its result
            // returns to onActivityResult as Crop.REQUEST_CROP.
            Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(outputUri).outputSize(500).asSquare(16, 9).start(this);
        }
    }

    private void startPhotoZoom(Uri uri) {
        // Launches the system crop action, whose result returns as USE_CROP; the 75:56 aspect and
        // the 750 by 560 output agree, since 750/560 reduces to 75/56.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 75);
        intent.putExtra("aspectY", 56);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 750);
        intent.putExtra("outputY", 560);
        intent.putExtra("return-data", true);
        // 取消人脸识别
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, USE_CROP);
    }


    private void handleCrop(int resultCode, Intent result) {
        // The cropped file is decoded through its filesystem path; if decodeFile returns null,
        // newbitmap and the cover stay as they were.
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            if (uri == null || uri.equals("")) {
            } else {
                String p = AppUtil.getImagePath(this, uri);
                Bitmap bit = BitmapFactory.decodeFile(p);
                if (bit != null) {
                    LogUtils.log("tag", bit.getWidth() + "");
                    LogUtils.log("tag", bit.getHeight() + "");
                    newbitmap = bit;
                    // 子线程中保存图片
                    new Thread() {
                        @Override
                        public void run() {
                            saveIcon(bit);
                        }
                    }.start();
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // 裁剪出错
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * PNG is lossless, so the quality 100 passed to compress does not change the output.
     */
    private static Bitmap.CompressFormat iconType = Bitmap.CompressFormat.PNG;

    public void saveIcon(Bitmap bitMap) {
        FileOutputStream fos = null;
        try {
            // Writes into the app's private files directory with MODE_PRIVATE, so each save
            // replaces the last; upclubimage finds the same file through getFileStreamPath, so
            // both must use getIconName.
            fos = openFileOutput(getIconName(), MODE_PRIVATE);
            bitMap.compress(iconType, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    // The upload is scheduled whenever the stream was opened and closed, including
                    // after a caught compress error.
                    handler.sendEmptyMessageDelayed(123, 100L);// 上传图片
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 得到要上传的图片文件名
     */
    private String getIconName() {
        return "image.png";
    }

    /**
     * 上传背景图
     */
    private void upclubimage() {
        // The locally cropped bitmap is shown at once, before the server answers.
        handler.sendEmptyMessageDelayed(10, 100L);
        String iconName;
        File file = null;
        try {
            iconName = getIconName();
            file = getFileStreamPath(iconName);
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // file stays null only if building the path threw.
        if (file == null) {
            LogUtils.sysout("**************图片***********:" + file);
            toast("图片文件丢失");
            return;
        }
        if (user == null) {
            toast("未登录，或登录状态出错");
            return;
        }
        String id = "";
        try {
            id = user.getId();
        } catch (Exception e) {
            toast("未登录，或登录状态出错");
            e.printStackTrace();
            return;
        }

        String urlpath = NetInterface.SERVER_URL + "vip/vipPhoto.do";
        showProgressDialog("提交数据", true);
        // On success, message 0 rereads the updated user one second later and message 10 shows the
        // bitmap again; on failure, message -1 shows the network toast.
        DiscoverNet.api_updateGyqPhoto(SingerClubActivity.this, id, "", "iamge.png", file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 100L);
                return;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String result = response.body().string();
                LogUtils.sysout("返回结果:" + result);
                int errcode = JsonParserFirst.getRetCode(result);
                if (errcode == 0) {
                    String url = JsonParserFirst.getRetMsgByKey(result, "gyqImgUrl");//修改背景图的返回结果
                    LogUtils.sysout("登录返回结果:" + user.toString());
                    // 修改成功之后,更新保存的地址并且刷新
                    if (url != null && !url.equals("")) {
                        // 修改本地保存的User信息，该Activity页图片数据立即更改
                        BaseApplication baseApplication = (BaseApplication) getApplicationContext();
                        BaseApplication.getUser_2().setGyqImgUrl(url);
                        handler.sendEmptyMessageDelayed(0, 1000L);
                        handler.sendEmptyMessageDelayed(10, 100L);// 设置图片
                    }

                } else {
                    //获取失败执行的内容
                    responsemsg = JsonParserFirst.getRetMsg(result);//获取错误信息
                }
            }
        });

    }

    /**
     * 获取所有的俱乐部信息
     */
    public void getClubData() {
        user = new User();
        // The user is reread on each request, and when there is no user an empty id is sent.
        user = BaseApplication.getUser_2();
        String userid = "";
        if (user != null) {
            userid = user.getId();
        }
        showProgressDialog("正在请求数据..", true);
        String imei = AppUtil.getdeviceid(this) + "";
        // page freezes curPage for this request, because the callbacks run later, when curPage may
        // already have changed.
        final int page = curPage;
        DiscoverNet.api_gyqIndex(this, userid, curPage + "", type, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000L);
                closeProgressDialog();
                // Only the first page falls back to the cached JSON of the last successful first
                // page. A failed later page shows only the error toast and is asked for again on
                // the next load.
                if (page < 2) {
                    // 首页读取缓存数据
                    singersclub = new SingerClub();
                    String json = SharedPrefManager.getInstance().getCacheApiClubData();
                    if (json == null || json.equals("")) {
                        return;
                    } else {
                        // The cache holds the whole response body of the last successful first
                        // page, so it is parsed with the same data key as a live response.
                        SingerClub cached = SingerClub.objectFromData(json, "data");
                        if (cached != null) {
                            LogUtils.sysout("singersclub=" + cached);
                            singerscluball = cached;
                            handler.sendMessageDelayed(handler.obtainMessage(2, cached), 100L);
                        } else {
                            LogUtils.sysout("没有保存数据");
                        }
                    }
                } else {
                    curPage--;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String result = response.body().string();
                LogUtils.sysout("登录返回结果:" + result);
                int errcode = JsonParserFirst.getRetCode(result);
                if (errcode == 0) {
                    //得到数据之后。将其解析
                    responsemsg = JsonParserFirst.getRetMsg(result);
                    // Every successful response also reloads the header from the stored user one
                    // second later.
                    handler.sendEmptyMessageDelayed(0, 1000L);
                    final SingerClub club = SingerClub.objectFromData(result, "data");
                    if (club == null || club.equals("")) {
                        // A null parse result shows the empty state only for a first page; a later
                        // page is dropped and curPage stays advanced.
                        if (page < 2) {
                            handler.sendEmptyMessageDelayed(1, 100L);
                        }
                        return;
                    }

                    // islast follows the newest response, first page or not, and load-more checks
                    // it before asking again.
                    if (club.isLast()) {
                        islast = true;
                    } else {
                        islast = false;
                    }
                    if (page < 2) {
                        // A first page with total 0 shows the empty state and leaves both the
                        // cache and singerscluball as they were.
                        if (club.getTotal() == 0) {
                            // 说明当前页数据,无数据
                            handler.sendEmptyMessageDelayed(1, 100L);
                            return;
                        } else {
                            // The list and singerscluball are replaced together, and the raw body
                            // is cached for when a later first-page request fails.
                            handler.sendMessageDelayed(handler.obtainMessage(2, club), 100L);
                            singerscluball = club;
                            // 缓存
                            SharedPrefManager.getInstance().cacheApiClubData(result);
                        }
                    } else {
                        // 加载更多，追加到所有数据中
                        try {
                            // A failure here is logged and the page is dropped, so the adapter
                            // never shows a page that the click data lacks.
                            singerscluball.getResults().addAll(club.getResults());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        handler.sendMessageDelayed(handler.obtainMessage(3, club), 100L);
                    }
                } else {
                    //获取失败执行的内容
                    responsemsg = JsonParserFirst.getRetMsg(result);//获取错误信息
                    // A server error shows the empty state even for a later page; the adapter's
                    // rows are not changed.
                    handler.sendEmptyMessageDelayed(1, 100L);
                }
            }
        });

    }

    /**
     * 进入需要打开的页码
     *
     * @param opt
     * @param item
     */
    @Override
    public void click(int opt, SingerClub.ResultsBean item) {
        switch (opt) {
            case 1:
                Intent intent;
                // The current user's own items open the personal page; other items open
                // HisHomeActivity with the poster's id.
                if (user != null && item.getVipId().equals(user.getId())) {
                    intent = new Intent(this, PersonalActivity.class);
                } else {
                    intent = new Intent(this, HisHomeActivity.class);
                    intent.putExtra("hisId", item.getVipId());
                }
                startActivity(intent);
                break;
            case 2:
                // 获取所有的数据
                getIntentData(item);
                intent = new Intent(this, OriginDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ids", ids);
                bundle.putStringArrayList("types", types);
                bundle.putStringArrayList("names", names);
                bundle.putStringArrayList("singerNames", singerNames);
                bundle.putStringArrayList("ycvipids", ycvipids);
                intent.putExtras(bundle);
                intent.putExtra("postion", newpostion);
                startActivity(intent);
                break;
            case 3:
                toast("作品不存在或已被删除！");
                break;
        }
    }

    /**
     * 将列表数据赋值到集合中去
     *
     * @param item
     */
    public void getIntentData(SingerClub.ResultsBean item) {
        // 添加数据之前,将集合中的数据清空
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();
        newpostion = 0;
        int conut = 0;
        // Without loaded results no lists are built, and click still opens the detail screen with
        // the cleared, empty lists.
        if (singerscluball == null || singerscluball.getResults() == null || singerscluball.getResults().size() <= 0) {

            toast("获取数据不正确，请退出后再");
            return;
        }
        // Items without an id are skipped and not counted, so newpostion indexes the filtered
        // lists; for ids a, empty, b, c and a tap on c the lists hold a, b, c and newpostion is 2.
        // If the tapped id is absent, newpostion stays 0.
        for (int i = 0; i < singerscluball.getResults().size(); i++) {
            if (singerscluball.getResults().get(i).getId() == null ||
                    singerscluball.getResults().get(i).getId().equals("")) {
                // 说明当前数据不完整数据！
            } else {
                id = singerscluball.getResults().get(i).getId();
                if (item.getId().equals(id)) {
                    newpostion = conut;
                }
                conut++;
                musictype = singerscluball.getResults().get(i).getType();
                name = singerscluball.getResults().get(i).getName();
                singerName = singerscluball.getResults().get(i).getName();
                ycvipid = singerscluball.getResults().get(i).getVipId();
                ycvipids.add(ycvipid);
                ids.add(id);
                types.add(musictype);
                names.add(name);
                singerNames.add(singerName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paired onResume and onPause calls let the analytics SDK time this page's session.
        MobclickAgent.onResume(this);
        LogUtils.w("TAG", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

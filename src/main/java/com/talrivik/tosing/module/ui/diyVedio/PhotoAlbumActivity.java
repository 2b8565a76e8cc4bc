/*
 * Shows the signed-in user's photo album as a grid loaded from the server, and lets the user add
 * photos or delete marked ones. Every start calls getAlbumData, whose OkHttp callback stores
 * albumList, num and maxNum and posts a message code that handMsg turns into UI updates. In edit
 * mode the bottom button sends the ids of the images marked through onItemtTouch for deletion.
 * Otherwise it opens a chooser: gallery picks go to AlbumSelectImageActivity, while a camera or
 * crop result is decoded, written by saveIcon to one private file on a worker thread, then
 * uploaded by updataimage when message 123 arrives. A successful delete or upload posts code 4,
 * which reloads the album.
 */
package com.talrivik.tosing.module.ui.diyVedio;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.Bitmap.BitmaptoCard;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.Album;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.diyVedio.adapter.PhotoAlbumAdapter;
import com.talrivik.tosing.module.ui.diyVedio.net.DiyVedioNet;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 相册
 */
public class PhotoAlbumActivity extends BaseActivity implements PhotoAlbumAdapter.OnSelectItemTouch, View.OnClickListener {
    /**
     * Request code for the camera intent, matched in onActivityResult; a USE_IMGS result is
     * accepted there but does nothing.
     */
    public static final int USE_CAREMA = 0x0;
    public static final int USE_IMGS = 1;
    public static final int USE_CROP = 2;
    /**
     * PNG is lossless, so the quality value of 100 that saveIcon passes has no effect for this
     * format.
     */
    private static Bitmap.CompressFormat iconType = Bitmap.CompressFormat.PNG;
    /**
     * Rebuilt from albumList by updateList and handed to the adapter as the same object. Each
     * model's isdelect flag is set by onItemtTouch and read by delectAlbumData.
     */
    private List<ImageModel> selectList = new ArrayList<ImageModel>();
    private Album albumList;
    private ImageModel mImageModel;
    private GridView mGridview;
    private PhotoAlbumAdapter madapter;
    /**
     * Camera output target, created just before the camera starts and read back in
     * onActivityResult. It is saved in the instance state so it survives if the activity is
     * recreated while the camera app is in front.
     */
    private Uri photoUri;
    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;
    private Button bt_next;
    private User user = null;
    String uid = "";
    /**
     * Server error text, set on the OkHttp thread and shown later by message codes 1 and 10.
     */
    String responsemsg = null;
    /**
     * Edit mode: grid taps no longer open the viewer, and the bottom button deletes marked images
     * instead of uploading.
     */
    private boolean isedit = false;
    /**
     * Sent as the page argument of the album request; nothing in this class changes it from 0.
     */
    private int curPage = 0;
    int num = 0;    //已经上传的图片数量
    int maxNum = 20;//相册最大上传数量
    /**
     * First index that delectAlbumData scans; it stays 0 here, so every item is checked.
     */
    int upAlbum = 0;
    /**
     * Comma-joined ids of the images marked for deletion, rebuilt on each delete attempt.
     */
    String id = "";
    private LinearLayout noimageshow;

    @Override
    public void handMsg(Message msg) {
        // Codes: -1 network failure, 1 empty album or server error, 2 album has images, 4 delete
        // or upload succeeded, 5 reload only, 10 show the server message, 123 image file written
        // and ready to upload.
        switch (msg.what) {
            case -1: // 网络请求出现异常
                toast("联网登录出现网络异常错误");
                break;
            case 1: //数据为空
                if (responsemsg != null && !responsemsg.equals("")) {
                    toast(responsemsg);
                }
                if (albumList != null && albumList.getList() != null && albumList.getList().size() > 0) {
                    isedit = false;
                    right_text.setText("编辑");
                    bt_next.setText("上传照片（限"+maxNum+"张）");
                    madapter.setImageEdit(false);
                } else {
                    isedit = false;
                    right_text.setText("编辑");
                    bt_next.setText("上传照片（限"+maxNum+"张）");
                    madapter.setImageEdit(false);
                }
                // The empty-state view replaces the grid here; only updateList makes the grid
                // visible again.
                noimageshow.setVisibility(View.VISIBLE);
                mGridview.setVisibility(View.GONE);
                break;
            case 2: //有数据

                updateList(albumList);
                break;
            case 4: //删除或上传成功
                // The reload is asynchronous, so num and maxNum still hold their old values until
                // its response arrives.
                getAlbumData();
                isedit=false;
                right_text.setText("编辑");
                bt_next.setText("上传照片（限"+maxNum+"张）");
                madapter.setImageEdit(false);
                break;
            case 5:
                getAlbumData();
                break;
            case 10:
                toast(responsemsg);
                break;
            case 123://图片已保存，开始上传
                updataimage();

                break;
            default:
                break;
        }
    }

    /**
     * albumList starts as an empty object so the edit toggle can check it before the first
     * response. photoUri is restored because the camera result may reach a freshly recreated
     * activity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_index);
        albumList = new Album();
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        initView();
        initData();
    }

    /**
     * Keeps the pending camera Uri so onActivityResult can still find the photo after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    private void initData() {


    }

    /**
     * Reloads on every start. This is how the grid refreshes after the gallery picker, which is
     * started without asking for a result.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAlbumData();
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        right_text = (TextView) findViewById(R.id.back_next_left);
        noimageshow = (LinearLayout) findViewById(R.id.ll_no_iamge_show);
        bt_next = (Button) findViewById(R.id.bt_diy_next);
        mGridview = (GridView) findViewById(R.id.lv_list_image);
        madapter = new PhotoAlbumAdapter(this);
        madapter.setOnSelectItemTouch(this);
        mGridview.setAdapter(madapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap does nothing here; marking goes through the adapter's
                // onItemtTouch callback.
                if (!isedit) {
                    //跳转到浏览大图
                    ImageModel data = (ImageModel) parent.getItemAtPosition(position);
                    if (data != null) {
                        Intent intent = new Intent(PhotoAlbumActivity.this, ImageShow.class);
                        Bundle bundle = new Bundle();
                        // The whole list goes to the viewer. The cast holds because selectList is
                        // always an ArrayList.
                        bundle.putSerializable("selectList", (Serializable) selectList);
                        intent.putExtras(bundle);
                        // The position is passed one-based, so tapping the first tile sends 1.
                        intent.putExtra("position", position + 1);
                        intent.putExtra("ismy", true);
                        startActivity(intent);
                    }
                }
            }
        });

        right_text.setVisibility(View.VISIBLE);
        right_text.setText("编辑");
        top_text.setText("趣唱相册");
        bt_right.setVisibility(View.GONE);

        bt_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left: //切换编辑模式
                if (isedit) {
                    isedit = false;
                    right_text.setText("编辑");
                    bt_next.setText("上传照片（限"+maxNum+"张）");
                    madapter.setImageEdit(false);
                    madapter.notifyDataSetChanged();
                } else {
                    // Edit mode can only be entered when the last loaded album has at least one
                    // image.
                    if (albumList != null && albumList.getList() != null && albumList.getList().size() > 0) {
                        madapter.setImageEdit(true);
                        madapter.notifyDataSetChanged();
                        right_text.setText("取消");
                        bt_next.setText("删除图片");
                        isedit = true;
                    } else {
                        toast("相册为空，请上传相片");
                    }
                }
                break;
            // The login_forgetpwd id shares the upload/delete branch.
            case R.id.login_forgetpwd:
            case R.id.bt_diy_next://上传或删除图片
                if (isedit) {
                    delectAlbumData();
                } else {
                    // num and maxNum come from the last album response. For example, num 20 and
                    // maxNum 20 block the upload and show "最多只能上传20张".
                    if (num >= maxNum) {
                        toast("最多只能上传" + num + "张");
                    } else {

                        // From API 23 storage write is a runtime permission. When it is missing, a
                        // request with code 1234 is made and onRequestPermissionsResult opens the
                        // chooser once it is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] mPermissionList = new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };

                            // The chooser opens directly if it is already granted.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this, mPermissionList, 1234);
                            }else{
                                changImage();
                            }
                        }else{
                            changImage();
                        }

                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera or crop leaves everything unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case USE_CAREMA://拍照
                        // The camera wrote the full-size photo into the MediaStore entry created
                        // in changImage.
                        sendUri(photoUri);
                        LogUtils.sysout("+++++++++++++USE_CAREMA");
                        break;
                    case USE_IMGS://

                        break;

                    case Crop.REQUEST_CROP://剪切
                        LogUtils.sysout("+++++++++++++REQUEST_CROP");
                        handleCrop(resultCode, data);

                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Request code 1234 comes from the upload button. changImage runs only once storage write is granted.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,  @NonNull  String[] permissions,  @NonNull int[] grantResults) {
        // Code 123 only logs; no action follows it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 1234:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                // The current permission state is re-checked rather than reading grantResults. A
                // cancelled request, which can return empty arrays, therefore just falls through.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    changImage();
                }
                break;

            case 123:
                LogUtils.sysout(" doNext( requestCode, grantResults );");


                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //数据列表展示
    private void updateList(Album list) {
        // The list is cleared in place because the adapter holds this same object; clearing it
        // empties the adapter's data until the refill below.
        if (selectList != null && !selectList.isEmpty()) {
            selectList.clear();
        } else {
            selectList = new ArrayList<ImageModel>();
        }
        // Only the album-present message calls this, after getAlbumData saw a non-null, non-empty
        // list. In practice the inner block always runs.
        if (list == null || !list.getList().isEmpty()) {
            if (list != null) {
                noimageshow.setVisibility(View.GONE);
                mGridview.setVisibility(View.VISIBLE);
                for (int i = 0; i < list.getList().size(); i++) {
                    // A new model is created on each pass; the mImageModel field only holds the
                    // last one.
                    mImageModel = new ImageModel();
                    mImageModel.setId(list.getList().get(i).getId());
                    mImageModel.setImageUrl(list.getList().get(i).getImg());
                    selectList.add(mImageModel);
                }
                madapter.setData(selectList);
                madapter.notifyDataSetChanged();
            }

        }

    }

    //选择图片来源：相册或拍照
    private void changImage() {
        // The sheet cannot be dismissed by touching outside it. The gallery option passes the
        // current count and limit so the picker can cap its selection. The camera option stores
        // its output Uri in photoUri for onActivityResult.
        new ActionSheetDialog(PhotoAlbumActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setTitle("选择上传方式").addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(PhotoAlbumActivity.this, AlbumSelectImageActivity.class);
                        intent.putExtra("isalbum", true);
                        intent.putExtra("num", num);
                        intent.putExtra("maxpic", maxNum);
                        startActivity(intent);
                    }
                }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                // Inserting empty ContentValues creates a new image entry whose Uri becomes the
                // camera's EXTRA_OUTPUT.
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, USE_CAREMA);

            }
        }).show();
    }

    /**
     * Decoding and scaling run on the main thread. BitmaptoCard.convertToThumb gets a size
     * argument of 800, and only writing the file moves to a worker thread. A null result is
     * dropped without a message.
     */
    private void sendUri(Uri uri) {
        if (uri == null || uri.equals("")) {
            toast("获取不到照片。");
        } else {
            String path = AppUtil.getImagePath(this, uri);
            Bitmap endBit = BitmapFactory.decodeFile(path);
            final Bitmap resultBit = BitmaptoCard.convertToThumb(BitmaptoCard.readBitmap(endBit), 800);
            if (resultBit != null) {
                new Thread() {
                    public void run() {
                        saveIcon(resultBit);
                    }
                }.start();
            }
        }
    }

    /**
     * Crops into a cache file named "cropped" with outputSize 2000 and asSquare(16, 9). The result
     * comes back in onActivityResult under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        if (source != null && !source.equals("")) {
            Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
            new Crop(source).output(outputUri).outputSize(2000).asSquare(16, 9).start(this);
        }
    }

    /**
     * Unlike sendUri, the cropped bitmap is saved at its decoded size with no thumbnail step.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            if (uri != null && !uri.equals("")) {
                String path = AppUtil.getImagePath(this, uri);
                final Bitmap bit = BitmapFactory.decodeFile(path);
                if (bit != null) {
                    LogUtils.log("tag", bit.getWidth() + "");
                    LogUtils.log("tag", bit.getHeight() + "");
                    new Thread() {
                        public void run() {
                            saveIcon(bit);
                        }
                    }.start();
                }
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's error message.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread. MODE_PRIVATE overwrites any earlier image.png. Message 123 is
     * posted from the finally block whenever the stream was opened and then closed, even if
     * compress or flush threw. If openFileOutput itself fails, nothing is posted.
     */
    public void saveIcon(Bitmap bitMap) {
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

    /**
     * One fixed name links saveIcon and updataimage, so only one pending image exists at a time.
     */
    private String getIconName() {
        return "image.png";
    }

    /**
     * If no user is stored, uid keeps its earlier value, initially empty. The callback runs on
     * OkHttp's thread, so results reach the UI only through the posted message codes.
     */
    public void getAlbumData() {
        user = new User();
        user = BaseApplication.getUser_2();
        if (user != null) {
            uid = user.getId();
        }
        showProgressDialog("正在请求数据..", true);
        String deviceID = "" + AppUtil.getdeviceid(this);

        DiyVedioNet.api_getAlbumList(this, uid, curPage + "", new okhttp3.Callback() {
            public void onFailure( Call call,  IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    //解析相册数据
                    albumList = Album.objectFromData(data, "data");
                    if (albumList != null) {
                        num = albumList.getNum();
                        // A server limit of 0 or less falls back to 20; for example, getMaxNum()
                        // of 30 gives 30, while 0 gives 20.
                        maxNum = (albumList.getMaxNum() > 0) ? albumList.getMaxNum() : 20;
                    }
                    // Delayed code 1 shows the empty state; code 2 fills the grid.
                    if (albumList == null || albumList.getList() == null || albumList.getList().isEmpty()) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                } else {
                    // On an error code albumList is not replaced, but message 1 still hides the
                    // grid and shows responsemsg.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

    /**
     * Marked items become a comma-joined id string; for example, marked ids 7 and 9 give "7,9".
     * With nothing marked, both toasts appear because id stays empty. Success posts 4, which
     * reloads and leaves edit mode; failure posts 10 with the server text.
     */
    public void delectAlbumData() {
        boolean ischang = false;
        id = "";
        for (int i = upAlbum; i < selectList.size(); i++) {
            if (selectList.get(i).isdelect()) {
                ischang = true;
                if (id.equals("")) {
                    id = selectList.get(i).getId();
                } else {
                    id += "," + selectList.get(i).getId();
                }
            }
        }
        if (!ischang) {
            toast("未选中图片");
        }
        if (id == null || id.isEmpty()) {
            toast("未选中图片或获取数据出错");
        } else {
            DiyVedioNet.api_delectAlbum(this, id, new okhttp3.Callback() {
                public void onFailure( Call call,  IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    closeProgressDialog();
                }

                @Override
                public void onResponse( Call call,  Response response) throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(4, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(10, 100);
                    }
                }
            });
        }
    }

    //上传图片
    private void updataimage() {

        File file = null;
        try {
            file = getFileStreamPath(getIconName());
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            LogUtils.sysout("**************图片***********:" + file);
            toast("图片文件丢失");
        } else {
            if (user == null) {
                toast("未登录，或登录状态出错");
                LoginedDialog.loginedcheck(PhotoAlbumActivity.this);
            } else {
                try {
                    uid = user.getId();
                } catch (Exception e) {
                    toast("未登录，或登录状态出错");
                    e.printStackTrace();
                    return;
                }

                showProgressDialog("上传图片···", true);
                DiyVedioNet.api_sendImageAlbum(this, uid, "iamge.png", file, new okhttp3.Callback() {
                    public void onFailure( Call call,  IOException e) {
                        closeProgressDialog();
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        handler.sendEmptyMessageDelayed(-1, 100);
                    }

                    @Override
                    public void onResponse( Call call,  Response response) throws IOException {
                        closeProgressDialog();
                        String data = response.body().string();
                        LogUtils.sysout("返回结果:" + data);

                        int code = JsonParserFirst.getRetCode(data);
                        if (code == 0) {

                            // Code 4 reloads the album, so the new image and the updated num
                            // appear after that response.
                            handler.sendEmptyMessageDelayed(4, 100);
                        } else {
                            responsemsg = JsonParserFirst.getRetMsg(data);
                            handler.sendEmptyMessageDelayed(10, 100);
                        }
                    }
                });
            }

        }
    }

    /**
     * Toggles the model's isdelect flag and swaps the checkmark and overlay on the same holder.
     * The flag lives on the ImageModel in selectList, which delectAlbumData scans, and a reload
     * replaces those models.
     */
    @Override
    public void onItemtTouch( PhotoAlbumAdapter.ViewHolder holder,  ImageModel data) {
        if (data.isdelect()) {  //已经选中
            holder.isSelected.setImageResource(R.drawable.picture_unselected);
            holder.touchView.setVisibility(View.GONE);
            data.setIsdelect(false);
        } else {
            holder.isSelected.setImageResource(R.drawable.pictures_selected);
            holder.touchView.setVisibility(View.VISIBLE);
            data.setIsdelect(true);
        }
    }
}

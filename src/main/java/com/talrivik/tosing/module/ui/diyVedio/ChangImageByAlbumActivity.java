/*
 * Lets the user pick one picture from their online album and upload it as the new home-page image,
 * work cover or club image, chosen by the changbyAlbum extra. Each onStart fetches the album list
 * over the network. The OkHttp callbacks run off the UI thread and only store results in fields,
 * then post numbered messages that handMsg acts on. A grid click or adapter touch sets a single
 * selection in data. On submit, getDiscCacheImage crops and scales that picture into the shared
 * imagepath file, then one of three upload methods sends that file. A successful upload sets a
 * result code and closes the screen.
 */
package com.talrivik.tosing.module.ui.diyVedio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.Bitmap.BitmapCut;
import com.talrivik.tosing.common.utils.Bitmap.BitmaptoCard;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Album;
import com.talrivik.tosing.module.entry.MyWorkInfo;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.discover.net.DiscoverNet;
import com.talrivik.tosing.module.ui.diyVedio.adapter.PhotoAlbumAdapter;
import com.talrivik.tosing.module.ui.diyVedio.net.DiyVedioNet;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangImageByAlbumActivity extends BaseActivity implements PhotoAlbumAdapter.OnSelectItemTouch, View.OnClickListener {
    /**
     * Fixed output file reused by every submit: getDiscCacheImage overwrites it and the three
     * upload methods read it, so only one pending upload image exists at a time.
     */
    String imagepath = MyFileUtil.DIY_CROP.toString() + File.separator + "albumimage1.png";
    private ImageView bt_back, bt_right;
    private TextView top_text, right_text;
    private LinearLayout noimageshow;
    private GridView mGridview;
    private PhotoAlbumAdapter madapter;
    /**
     * Models backing the grid, rebuilt from the server list by updateList; their isdelect flags
     * carry the single-selection state.
     */
    private List<ImageModel> selectList = new ArrayList<>();
    private ImageModel mImageModel;
    private User user = null;
    private Album albumList;
    String uid = "";
    /**
     * Currently chosen picture; null means nothing is selected and submit only shows a toast.
     */
    ImageModel data;
    /**
     * Written by network callbacks before posting message 1 or 10, then read on the UI thread in
     * handMsg.
     */
    String responsemsg = null;
    String homeImgUrl;
    int cover_width = 0;
    int cover_height = 0;
    /**
     * Sent as the page number; nothing here changes it from 0, so only the first page is
     * requested.
     */
    private int curPage = 0;
    /**
     * Work passed in by the caller under "WorkInfo"; mode 2 needs it for the work id and skips the
     * upload when it is null.
     */
    MyWorkInfo.ResultsBean mWorkInfo = null;

    /**
     * Runs on the UI thread for messages posted by the callbacks: -1 network failure, 1 empty or
     * failed list, 2 list ready, 4 and 5 reload, 8 success and close, 10 server error text.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                // Toasts only a non-empty server message; an empty but successful list falls
                // through silently to the no-image view.
                if (responsemsg != null && !responsemsg.equals("")) {
                    toast(responsemsg);
                }
                noimageshow.setVisibility(View.VISIBLE);
                mGridview.setVisibility(View.GONE);

                break;

            case 2:
                updateList(albumList);
                break;
            // Reloads the album and puts the adapter back into its non-edit state with the submit
            // label restored.
            case 4:

                getAlbumData();
                right_text.setText("提交");
                madapter.setImageEdit(false);
                break;

            case 5:

                getAlbumData();

                break;
            case 8:

                Intent intent = new Intent();
                // Maps the mode to a result code for the caller; any other mode, including the
                // default 0, finishes without setting a result.
                switch (changbyAlbum) {
                    case 1:
                        this.setResult(CHANG_Personal, null);
                        break;
                    case 2:
                        this.setResult(CHANG_Works, null);
                        break;
                    case 3:
                        this.setResult(CHANG_Club, null);
                        break;
                }
                finishActivity();
                break;
            case 10:

                toast(responsemsg);

                break;
        }
    }

    /**
     * Result codes handed back to the starting screen so it knows which image was replaced.
     */
    public final static int CHANG_Personal = 101;
    public final static int CHANG_Works = 102;
    public final static int CHANG_Club = 103;

    /**
     * Upload target from the "changbyAlbum" extra: 1 home photo, 2 work cover, 3 club image.
     */
    int changbyAlbum = 0;


    /**
     * Filled from the album response; maxNum falls back to 20 when the server reports 0 or less.
     */
    int num = 0;
    int maxNum = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_imge_by_album);
        albumList = new Album();
        Intent intent = getIntent();
        mWorkInfo = (MyWorkInfo.ResultsBean) intent.getSerializableExtra("WorkInfo");
        changbyAlbum = intent.getIntExtra("changbyAlbum", 0);
        initView();
        initData();
    }

    private void initData() {

    }

    /**
     * Loading here instead of onCreate refreshes the album every time the screen becomes visible
     * again, for example after returning from another activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        getAlbumData();
    }

    private void initView() {
        // Screen width minus a 20dp margin, e.g. 1080px at density 3 gives 1080 - 60 = 1020.
        cover_width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(this, 20); // 预留20dp边距

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        right_text = (TextView) findViewById(R.id.back_next_left);

        noimageshow = (LinearLayout) findViewById(R.id.ll_no_iamge_show);
        mGridview = (GridView) findViewById(R.id.lv_list_image);

        madapter = new PhotoAlbumAdapter(ChangImageByAlbumActivity.this);
        madapter.setOnSelectItemTouch(this);
        mGridview.setAdapter(madapter);

        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                changimage(parent, position);

            }
        });


        right_text.setVisibility(View.VISIBLE);
        right_text.setText("提交");
        top_text.setText("趣唱相册");
        bt_right.setVisibility(View.GONE);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }


    /**
     * Selects the clicked model by id and clears every other flag, so at most one entry is marked
     * unless two entries share an id.
     */
    public void changimage(AdapterView<?> parent, int position) {

        data = (ImageModel) parent.getItemAtPosition(position);
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i).getId().equals(data.getId())) {
                selectList.get(i).setIsdelect(true);
                data.setIsdelect(true);
            } else {
                selectList.get(i).setIsdelect(false);
            }
        }

        // Re-sending the list and notifying redraws every cell, so the previous selection's mark
        // disappears.
        madapter.setData(selectList);
        madapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:

                // Submit requires a selected model with a non-empty id; the mode switch below
                // decides which upload runs.
                if (data != null && !data.getId().equals("")) {
                    // This call produces the file the uploads send; when it yields no bitmap the
                    // click ends without uploading or any extra message.
                    if (getDiscCacheImage(data.imageUrl) == null) {
                        break;
                    }
                    LogUtils.sysout("提交数据:changbyAlbum=" + changbyAlbum);
                    switch (changbyAlbum) {
                        case 1:
                            updhomePhoto();
                            break;
                        case 2:

                            // A work cover cannot be set without the caller's work, so this branch
                            // does nothing when mWorkInfo is null.
                            if (mWorkInfo != null) {
                                updataimage();
                            }
                            break;
                        case 3:
                            upclubimage();
                            break;

                    }
                } else {
                    toast("您尚未选择需要更换的图片！");
                }

                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes only log; no permission result changes behaviour here.
        switch (requestCode) {
            case 123:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                break;
            case 1234:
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

    /**
     * Clears or creates selectList, then refills it with fresh unselected models from the server
     * list. An empty list leaves the grid and placeholder unchanged, and a null list shows nothing
     * new.
     */
    private void updateList(Album list) {

        if (selectList == null || selectList.isEmpty()) {
            selectList = new ArrayList<ImageModel>();
        } else {
            selectList.clear();
        }

        if (list != null && list.getList().isEmpty()) {

        } else if (list != null) {
            noimageshow.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.getList().size(); i++) {
                mImageModel = new ImageModel();
                mImageModel.setId(list.getList().get(i).getId());
                mImageModel.setImageUrl(list.getList().get(i).getImg());
                selectList.add(mImageModel);
            }
            madapter.setData(selectList);
            // Switches the adapter into its edit state; message 4 switches it back.
            madapter.setImageEdit(true);
            madapter.notifyDataSetChanged();

        }

    }


    /**
     * Requests the album for the logged-in user. With no user, uid keeps its previous value, which
     * is the empty string on first use. Results reach the UI only through handler messages because
     * this callback is not on the UI thread.
     */
    public void getAlbumData() {

        user = new User();
        // Overwrites the User just created, so the field ends up holding the application's user or
        // null; upclubimage later relies on this field.
        user = BaseApplication.getUser_2();
        if (user != null) {
            uid = user.getId();
        }

        showProgressDialog("正在请求数据..", true);
        String deoviceId = AppUtil.getdeviceid(this) + "";
        DiyVedioNet.api_getAlbumList(ChangImageByAlbumActivity.this, uid, curPage + "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                // Code 0 means success; the list is parsed from the "data" key and num and maxNum
                // are refreshed from it.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    albumList = Album.objectFromData(data, "data");
                    if (albumList != null) {
                        num = albumList.getNum();
                        maxNum = albumList.getMaxNum() > 0 ? albumList.getMaxNum() : 20;
                    }

                    // Message 2 is posted only when the list has entries, otherwise message 1
                    // shows the empty placeholder; both go out after a one-second delay.
                    if (albumList != null && albumList.getList() != null && !albumList.getList().isEmpty()) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                } else {
                    // For a non-zero code the server's message is kept for handMsg, which shows it
                    // with the empty placeholder.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }

            }
        });

    }

    /**
     * Uploads the prepared imagepath file as the cover of mWorkInfo under the name "image.png".
     * The progress dialog opens before the login check, so the not-logged-in path must close it
     * before returning.
     */
    private void updataimage() {
        File file = null;
        try {
            file = new File(imagepath);
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialog("提交数据", true);
        if (file == null) {
            LogUtils.sysout("**************图片***********:" + file);
        }

        User user = BaseApplication.getUser_2();
        if (user == null) {
            closeProgressDialog();
            toast("未登录。");
            return;
        }
        String uid = user.getId();
        String actionUrl = NetInterface.SERVER_URL + "vip/vipPhoto.do";

        LoginNet.api_updateYcImg(ChangImageByAlbumActivity.this, uid, mWorkInfo.getId(), "", "image.png", file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                LogUtils.sysout("联网登录出现网络异常错误！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("修改图片返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // Message 8 returns CHANG_Works to the caller and closes; a failure posts 10
                    // to show the server text.
                    handler.sendEmptyMessageDelayed(8, 100);
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(10, 100);
                }
            }
        });

    }

    /**
     * Uploads the prepared file as the user's home-page image, then on success copies the returned
     * "homeImgUrl" into the user and stores that user back in the application.
     */
    private void updhomePhoto() {
        File file = null;
        showProgressDialog("提交数据", true);
        try {
            file = new File(imagepath);
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            LogUtils.sysout("**************图片***********:" + file);
        }

        User user = BaseApplication.getUser_2();

        if (user == null) {
            closeProgressDialog();
            toast("未登录。");
            return;
        }

        String uid = user.getId();

        LoginNet.api_homePhoto(ChangImageByAlbumActivity.this, uid, "", "image.png", file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                LogUtils.sysout("联网登录出现网络异常错误！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("修改我的主页图片返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    try {
                        JSONObject root = new JSONObject(data);
                        // Expects the response to look like {"data":{"homeImgUrl":...}}; a missing
                        // key throws JSONException, which skips the user update and message 8.
                        JSONObject dataObj = root.getJSONObject("data");
                        homeImgUrl = dataObj.getString("homeImgUrl");
                        user.setHomeImgUrl(homeImgUrl);
                        BaseApplication app = (BaseApplication) getApplicationContext();
                        app.setUser(user);
                        handler.sendEmptyMessageDelayed(8, 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Queued even when parsing fails, so a malformed success reply reloads the
                    // album one second later instead of closing.
                    handler.sendEmptyMessageDelayed(5, 1000);
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(10, 100);
                }
            }
        });

    }

    /**
     * Uploads the prepared file as the club image. Unlike the other two uploads it uses the user
     * field set by getAlbumData rather than reading the application's user again.
     */
    private void upclubimage() {
        File file = null;

        try {
            file = new File(imagepath);
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (user == null) {
            toast("未登录，或登录状态出错");
            return;
        }
        String uid;
        try {
            uid = user.getId();
        } catch (Exception e) {
            toast("未登录，或登录状态出错");
            e.printStackTrace();
            return;
        }
        showProgressDialog("提交数据", true);
        DiscoverNet.api_updateGyqPhoto(ChangImageByAlbumActivity.this, uid, "", "iamge.png", file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                LogUtils.sysout("联网登录出现网络异常错误！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // Success needs a non-empty "gyqImgUrl". Without it the screen stays open and
                    // only a log line is written.
                    String imageurl = JsonParserFirst.getRetMsgByKey(data, "gyqImgUrl");
                    LogUtils.sysout("登录返回结果:" + user.toString());
                    if (imageurl != null && !imageurl.equals("")) {
                        BaseApplication app = (BaseApplication) getApplicationContext();
                        // Writes the new URL straight onto the user returned by getUser_2 before
                        // message 8 closes the screen with CHANG_Club.
                        BaseApplication.getUser_2().setGyqImgUrl(imageurl);
                        handler.sendEmptyMessageDelayed(8, 1000);
                    } else {
                        LogUtils.sysout("修改图片成功,但是没有返回数据.");
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(10, 100);
                }
            }
        });
    }


    /**
     * Toggles selection from the adapter's touch callback. Selecting updates the holder, stores
     * the model in data and clears every other flag by id. Deselecting only resets this holder and
     * clears data, without redrawing the grid.
     */
    @Override
    public void onItemtTouch(PhotoAlbumAdapter.ViewHolder holder, ImageModel data) {

        if (!data.isdelect()) {
            holder.isSelected.setImageResource(R.drawable.pictures_selected);
            holder.touchView.setVisibility(View.VISIBLE);
            data.setIsdelect(true);
            this.data = data;
            for (int i = 0; i < selectList.size(); i++) {
                if (selectList.get(i).getId().equals(data.getId())) {
                    selectList.get(i).setIsdelect(true);
                    data.setIsdelect(true);
                } else {
                    selectList.get(i).setIsdelect(false);
                }
            }

            madapter.setData(selectList);
            madapter.notifyDataSetChanged();
            LogUtils.sysout("222222222222");
        } else {
            holder.isSelected.setImageResource(R.drawable.picture_unselected);
            holder.touchView.setVisibility(View.GONE);
            data.setIsdelect(false);
            this.data = null;
            LogUtils.sysout("1111111111111111");
        }
    }


    /**
     * Starts a crop of source into a cache file named "cropped", with a 16:9 aspect and an output
     * size limit of 2000.
     */
    private void beginCrop(Uri source) {
        if (source == null || source.equals("")) {
            return;
        }
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));

        new Crop(source)
                .output(outputUri)
                .outputSize(2000)
                .asSquare(16, 9)
                .start(this);
    }

    /**
     * Loads the image synchronously, crops it with ImageCropWithRect16, scales it through
     * convertToThumb with a 1024 limit and writes it to imagepath. It returns the saved bitmap, or
     * null if none results; the file is the real output. If no bitmap results, nothing is written
     * and the caller does not upload.
     */
    public Bitmap getDiscCacheImage(String url){
        // ImageLoader.loadImageSync blocks the calling thread, here the click handler, until the
        // picture is available. Any exception in the load, crop or scale chain is caught, shown as
        // a toast and turned into a null return.
        Bitmap bit = null;

        LogUtils.sysout("通过网址获取bitmap");
        bit = ImageLoader.loadImageSync(url);
        try {
            Bitmap bitmap = BitmapCut.ImageCropWithRect16(bit);
            Bitmap resultBitmap = BitmaptoCard.convertToThumb(BitmaptoCard.readBitmap(bitmap), 1024f);
            if (resultBitmap != null) {

                LogUtils.sysout("保存bitmap");
                saveBitmap(resultBitmap, imagepath);
                return resultBitmap;
            }

        } catch (Exception e1) {
            toast("获取图片出错！");
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 保存bitmap对象成图片文件
     */
    public static void saveBitmap(Bitmap bm, String filePath) {
        // Deletes an existing file before writing a new PNG. Android ignores the quality value of
        // 90 for the lossless PNG format. Write errors are only printed, so the caller cannot tell
        // whether the file was updated.
        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            LogUtils.sysout("保存成功。");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

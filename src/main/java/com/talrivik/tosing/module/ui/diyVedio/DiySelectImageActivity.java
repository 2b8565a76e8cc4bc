/*
 * Lets the user pick up to a maximum number of pictures found through MediaStore, shows them in a
 * grid one folder at a time, and mirrors the choice in a horizontal strip of thumbnails that can
 * be removed or opened in EditImageActivity. The grid opens on a "recent" pseudo-folder placed
 * first in the folder list. On Done, selected pictures without an edited copy are cut and saved as
 * PNG files in the DIY_CROP directory, driven by handler messages 9 and 10. The finished list then
 * goes back to the caller as the activity result or, in album mode, is uploaded one file at a time
 * through message 8. selectList, with each model's isedit flag and edpath, is the state every step
 * reads and changes.
 */
package com.talrivik.tosing.module.ui.diyVedio;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.Bitmap.BitmapCut;
import com.talrivik.tosing.common.utils.Bitmap.BitmaptoCard;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.DeletPicView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.editimage.EditImageActivity;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.ImageFloder;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.diyVedio.net.DiyVedioNet;
import com.talrivik.tosing.module.ui.img_select.adapter.AlbumDialog;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageGridViewAdapter;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 多图选择DIy界面
 */
public class DiySelectImageActivity extends BaseActivity implements ImageGridViewAdapter.OnSelectItemTouch, View.OnClickListener,
        AlbumDialog.AlbumDialogItemClick, DeletPicView.DeletPic {

    private View mBackBtn;
    private TextView mTitleTxt, mAlbumTv;
    private View mDoneBtn;
    private TextView mDoneTxt;
    private GridView mGridview;

    private ImageGridViewAdapter mAdapter;

    /**
     * Label under the grid that setPicNum fills with the current folder's name and picture count.
     */
    private TextView mFileName;
    //需要查询的类型 0:照相，1：图片，2：裁剪
    public final static int USE_CAREMA = 0x00;
    /**
     * Request code used when a strip thumbnail opens EditImageActivity; onActivityResult takes the
     * returned list only for this code.
     */
    public final static int USE_IMGS = 0x01;
    public final static int USE_CROP = 0x02;
    /**
     * 最大选择图片数量
     */
    private int MaxPicCount;

    /**
     * 已选择图片数量
     */
    private int mSelectedCount;
    /**
     * Number of thumbnails in the strip: set to selectList.size() on each rebuild and decremented
     * by deletPic.
     */
    private int conutpic = 0;
    /**
     * Sent to EditImageActivity as the "canpic" extra with each thumbnail click.
     */
    private int canpic = 0;
    /**
     * 手机里的所有图片的文件夹
     */
    private List<ImageFloder> mImageDirs = new ArrayList<ImageFloder>();
    /**
     * 当前文件夹下的所有图片
     */
    private List<ImageModel> mImageList = new ArrayList<ImageModel>();

    /**
     * 用来记录所有的父目录，查完所有照片后该界面只会显示有图片照片的父目录的第一张图片
     */
    private HashSet<String> mParentFolders = new HashSet<String>();
    /**
     * 最近照片
     */
    private List<ImageModel> centlyList = new ArrayList<ImageModel>();
    //选中的图片
    public static Serializable mSelectedImage = new LinkedList<String>();
    /**
     * 选中的图片的urilist
     */
    private ArrayList<String> urllist;
    //选中的图片
    private List<ImageModel> selectList = new ArrayList<ImageModel>();
    //图片目录中选中的图片路径集合
    private HashSet<String> mSelImageSet = new HashSet<String>();
    /**
     * Id of the logged-in user, read just before each upload request.
     */
    String uid = "";
    private User user = null;
    /**
     * Server message kept by the upload callbacks so that handMsg can toast it for message 0 on
     * the handler.
     */
    String responsemsg = null;
    /**
     * From the "isalbum" extra: true uploads the pictures from here, false hands the list back as
     * the activity result.
     */
    boolean isAlbum = false;
    /**
     * Set by cropImageAll once every selected picture is marked edited.
     */
    boolean isEditAll = false;

    //下面的代码是为了控制照片滚动位置的。
    int rowWidth = 300;
    /**
     * Strip scroll step: the arrows scroll the strip to x = count * rowWidth, so count 2 means x =
     * 600.
     */
    int count = 0;

    /**
     * Index into selectList of the picture being uploaded. resultPic2qxr sets it to -1 and
     * updataimage increments it before use, so the first upload sends index 0.
     */
    int upAlbum = -1;
    /**
     * Guard for updataimageList so the batch upload is sent only once; the Done button clears it.
     */
    boolean oneSendpiced = false;
    /**
     * Index of the picture Cropimage is cutting; it also numbers the default crop file name, and
     * the flag update after the crop uses it.
     */
    int editposition = 0;

    /**
     * Dispatches the messages that the crop and upload steps post to handler. -1 is a network
     * failure, 0 and 1 toast responsemsg, 8 uploads the next picture, 9 starts a crop pass and 10
     * checks whether the crop pass is done.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                toast(responsemsg);
                break;
            case 1:
                toast(responsemsg);
                break;
            case 8:
                updataimage();
                break;

            // 图片剪切
            case 9:
                // Cropping runs off the UI thread, so the screen keeps drawing while the pictures
                // are cut; the progress dialog can't be cancelled meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cropImageAll();
                    }
                }).start();
                break;
            case 10:
                // Message 10 closes the crop loop: if every selected picture is marked edited,
                // resultPic2qxr runs again and now gets past its check; otherwise message 9 starts
                // another pass after 100 ms. An empty or null list counts as all edited.
                boolean isalledit = true;
                if (selectList != null
                        && !selectList.isEmpty()) {
                    for (int i = 0; i < selectList.size(); i++) {
                        if (!selectList.get(i).isedit()) {
                            isalledit = false;
                        }
                    }
                }
                if (isalledit) {
                    resultPic2qxr();
                    break;
                } else {
                    handler.sendEmptyMessageDelayed(9, 100);
                    break;
                }

            // Message 11, which the crop steps post after flagging a picture, has no case and ends
            // here.
            default:
                break;
        }
    }

    // 滚动控制键
    private HorizontalScrollView hzts_selected_image;
    private LinearLayout linearLayoutlist;
    private ImageView im_left, im_right;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_select_image_activity);
        // Order matters: the intent extras must be read before init, because the title and strip
        // are built from MaxPicCount and the restored selectList.
        getIntentParams();
        init();
        addIamgeToHSL(null);
        oneSendpiced = false;
    }

    /**
     * 获取intent中传递的参数
     */
    private void getIntentParams() {

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults apply when the caller omits an extra: at most 20 pictures, none selected
            // yet.
            MaxPicCount = intent.getIntExtra("maxpic", 20);
            isAlbum = intent.getBooleanExtra("isalbum", false);
            // Only a starting value; setTopNavigationBar replaces it with selectList.size() when a
            // selection was restored.
            mSelectedCount = intent.getIntExtra("num", 0);
            //还原剪切数据
            List<ImageModel> list = (List<ImageModel>) intent.getSerializableExtra("selectList");
            if (list != null && !list.isEmpty()) {
                selectList.addAll(list);
            }
        }

    }


    private void init() {
        // 滚动控制键
        linearLayoutlist = (LinearLayout) AppUtil.findViewById(this, R.id.ll_selected_image_list);
        im_left = (ImageView) AppUtil.findViewById(this, R.id.im_button_left);
        im_right = (ImageView) AppUtil.findViewById(this, R.id.im_button_right);
        hzts_selected_image = (HorizontalScrollView) AppUtil.findViewById(this, R.id.hzts_selected_image_list);

        mBackBtn = AppUtil.findViewById(this, R.id.back_last);
        mTitleTxt = (TextView) AppUtil.findViewById(this, R.id.center_text);
        mAlbumTv = (TextView) AppUtil.findViewById(this, R.id.pic_album);
        // The Done button and its label are found by the same id, so both fields refer to one
        // view.
        mDoneBtn = AppUtil.findViewById(this, R.id.back_next_left);
        mDoneTxt = (TextView) AppUtil.findViewById(this, R.id.back_next_left);

        mGridview = (GridView) AppUtil.findViewById(this, R.id.gridview);

        mFileName = (TextView) AppUtil.findViewById(this, R.id.filename);

        setTopNavigationBar();
        // 滚动控制键
        im_left.setOnClickListener(this);
        im_right.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);

        mAdapter = new ImageGridViewAdapter(this);
        mAdapter.setOnSelectItemTouch(this);
        mGridview.setAdapter(mAdapter);
        // Ticking a picture goes through the adapter's onItemtTouch callback, not through this
        // item listener.
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageModel data = (ImageModel) parent.getItemAtPosition(position);
            }
        });
        // The scan runs in the background; the grid is filled only when it finishes.
        getLoacalImages();
    }


    private void setTopNavigationBar() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // A restored selection overrides the "num" extra, so the title's count always matches the
        // strip.
        if (selectList != null && selectList.size() > 0) {
            mSelectedCount = selectList.size();
        }
        mTitleTxt.setText(getString(R.string.select_image_title, ""
                + mSelectedCount, "" + MaxPicCount));
        mDoneTxt.setText("完成");
        mDoneTxt.setVisibility(View.VISIBLE);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, since the crop pass that resultPic2qxr may start
                // writes files and flags before the list can be returned or uploaded.
                oneSendpiced = false;
                showProgressDialog("剪切图片...", false);
                resultPic2qxr();
            }
        });
    }

    /**
     * Rebuilds the whole strip from selectList on every call. Each view's tag is its current
     * index, so after any add, delete or edit the strip must be rebuilt to keep tags in step with
     * the list. The argument only replaces the static mSelectedImage.
     */
    public void addIamgeToHSL(ArrayList<String> photoUri_2) {
        mSelectedImage = photoUri_2;
        conutpic = 0;
        linearLayoutlist.removeAllViews();
        if (selectList != null && selectList.size() > 0) {
            conutpic = selectList.size();
            for (int i = 0; i < selectList.size(); i++) {
                final DeletPicView mpl = new DeletPicView(this);
                mpl.setTag(i);
                mpl.setWidthHeight(40, 150);
                mpl.setPadding(10, 1, 10, 1);
                // An edited picture shows its cut copy from edpath and a visible marker row; an
                // unedited one shows the original path with the marker hidden.
                if (selectList.get(i).isedit()) {
                    ImageLoader mImageLoaderCenter = ImageLoader.getInstance();
                    mImageLoaderCenter.getDiskCache("file:///" + selectList.get(i).getEdpath());
                    ImageLoader.getImageViewLoad(mpl.getImageviewid(i, selectList.get(i)), "file:///" + selectList.get(i).getEdpath(), R.drawable.tv_mv);
                    mpl.getLinearLayoutid(i, selectList.get(i)).setVisibility(View.VISIBLE);
                } else {
                    ImageLoader.getImageViewLoad(mpl.getImageviewid(i, selectList.get(i)), "file:///" + selectList.get(i).getImageUrl(), R.drawable.tv_mv);
                    mpl.getLinearLayoutid(i, selectList.get(i)).setVisibility(View.GONE);
                }
                mpl.setThisone(this);
                linearLayoutlist.addView(mpl);

                // The tag read at click time is the index EditImageActivity opens on; it returns
                // the whole list, which onActivityResult swaps in.
                mpl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DiySelectImageActivity.this, EditImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("selectList", (Serializable) selectList);
                        intent.putExtras(bundle);
                        intent.putExtra("canpic", canpic);
                        intent.putExtra("position", (int) mpl.getTag());
                        // 跳转回来时要用 startActivityForResult
                        startActivityForResult(intent, USE_IMGS);
                    }
                });

            }
        }
    }

    /**
     * 把本地图片地址传递至确认上传界面
     */
    public void resultPic2qxr() {

        // Any picture not yet marked edited posts message 9 and returns, so the list is sent or
        // uploaded only after a crop pass has flagged them all. With an empty list the dialog
        // closes and no crop or upload starts.
        if (selectList != null && !selectList.isEmpty()) {
            for (int s = 0; s < selectList.size(); s++) {
                if (!selectList.get(s).isedit()) {
                    handler.sendEmptyMessageDelayed(9, 100);
                    return;
                }
            }
        } else {
            closeProgressDialog();
            toast("请选择照片。");
        }


        // By now every picture is marked edited and its cut copy lies at edpath.
        if (isAlbum) {
            if (selectList != null && !selectList.isEmpty()) {
                // Reset to -1 because updataimage increments before reading; message 8 after 1 s
                // starts the one-by-one chain.
                upAlbum = -1;
                handler.sendEmptyMessageDelayed(8, 1000);// 上传图片
            } else {
                toast("请选择照片。");
            }
        } else {
            // The list goes back under the "selectList" key, the same key used to restore a
            // selection when this screen is opened again.
            if (selectList != null && !selectList.isEmpty()) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectList", (Serializable) selectList);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finishActivity();
            } else {
                toast("请选择照片。");
            }
        }
    }


    /**
     * Label reads the folder name followed by the picture count, e.g. a folder of 12 pictures gets
     * its name and 12.
     */
    private void setPicNum(String filename, int size) {
        mFileName.setText(filename + "  共" + size + "张");
    }

    /**
     * 使用ContentProvider加载手机存储的图片
     */
    public void getLoacalImages() {
        // Without external storage there is no scan, and the grid and folder list stay empty.
        if (!AppUtil.hasSdcard()) {
            toast("检查不到SD卡");
            return;
        }
        // The scan dialog can be cancelled; onPostExecute closes it either way.
        showProgressDialog("正在扫描本地图片...", true);
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // 扫描图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String key_DATA = MediaStore.Images.Media.DATA;
                // The query is sorted newest first, so the recent list keeps the newest pictures
                // and each folder's cover is its newest picture.
                Cursor mCursor = DiySelectImageActivity.this.getContentResolver().query(mImageUri, null, null, null, "date_modified desc");
                // With no cursor, no folders or pictures are collected and the grid stays empty.
                if (mCursor == null) {
                    new RuntimeException("mCursor is null");
                } else {
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(key_DATA));
                        LogUtils.log("scanFile", path);
                        File parentFile = new File(path).getParentFile();
                        // Rows whose folder no longer exists on disk are skipped entirely.
                        if (isFileExsits(parentFile)) {
                            // 跳过剪切图片目录
                            if (parentFile.getAbsolutePath().equals(MyFileUtil.DIY_CROP.toString())) {
                                continue;
                            } else {
                                // The recent pseudo-folder holds at most 99 entries; since rows
                                // come newest first, these are the 99 newest pictures outside
                                // DIY_CROP.
                                if (centlyList.size() < 99) {
                                    ImageModel imageModel = new ImageModel();
                                    if (mSelImageSet.contains(path)) {
                                        imageModel.isSelected = true;
                                    } else {
                                        imageModel.isSelected = false;
                                    }
                                    imageModel.imageUrl = path;
                                    centlyList.add(imageModel);
                                }
                            }

                            // 将图片的父目录的绝对路径保存至mParentFolders中，利用hashset的去重机制
                            String parentDir = parentFile.getAbsolutePath();
                            // The folder is recorded before it is counted, so a folder with no
                            // matching files is checked once and never added to mImageDirs.
                            if (!mParentFolders.contains(parentDir)) {
                                mParentFolders.add(parentDir);
                                // 过滤后如果该目录下没有照片，则不再添加到mImageDirs中
                                int pictureCount = getFileCount(parentFile);
                                if (pictureCount == 0) {
                                    continue;
                                }
                                // 创建目录对象
                                ImageFloder imageFloder = new ImageFloder();
                                imageFloder.setDir(parentDir);
                                imageFloder.setFirstImagePath(path);
                                imageFloder.setCount(pictureCount);
                                mImageDirs.add(imageFloder);
                            }
                        }
                    }
                    // 最近照片
                    ImageFloder imageFloder = new ImageFloder();
                    // The recent pseudo-folder is inserted at index 0, and onAlbumItemClick relies
                    // on that index to show centlyList without another query. With no pictures its
                    // cover path is empty and its count 0.
                    imageFloder.setDir("/最近拍摄");
                    imageFloder.setCount(centlyList.size());
                    String mUrl = "";
                    if (!centlyList.isEmpty()) {
                        ImageModel imageModel = centlyList.get(0);
                        mUrl = imageModel.imageUrl;
                    }
                    imageFloder.setFirstImagePath(mUrl);
                    mImageDirs.add(0, imageFloder);
                    mCursor.close();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                closeProgressDialog();
                // The grid opens on the recent pseudo-folder at index 0. Without a MediaStore
                // cursor there are no folders, and the grid stays empty.
                if (!mImageDirs.isEmpty()) {
                    updateList(mImageDirs.get(0).getName(), centlyList);
                }
            }

            // 判断该图片是否存在
            private boolean isFileExsits(File file) {
                if (file == null) {
                    return false;
                }
                return file.exists();
            }

            // Counts the folder's files by name only: suffixes .jpg, .png and .jpeg in all-lower
            // or all-upper case. For example "a.JPG" counts but "a.Jpg" does not. An unreadable
            // folder gives null from list() and counts as 0.
            private int getFileCount(File file) {
                String[] al = file.list(new FilenameFilter() {
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".jpg") || filename.endsWith(".JPG") || filename.endsWith(".png") || filename.endsWith(".PNG") || filename.endsWith(".jpeg") || filename.endsWith(".JPEG"))
                            return true;
                        return false;
                    }
                });
                if (al == null) {
                    return 0;
                }
                return al.length;
            }
        }.execute("");
    }

    /**
     * 填充gridview数据
     *
     * @param dirname
     * @param data
     */
    private void updateList(String dirname, List<ImageModel> data) {
        // Ticks every picture in data whose path matches a selected picture. It never unticks, so
        // an unselected picture keeps whatever flag it had. The cost is selected count times data
        // size.
        if (selectList != null && selectList.size() > 0) {
            for (int i = 0; i < selectList.size(); i++) {
                for (int j = 0; j < data.size(); j++) {

                    if (selectList.get(i).getImageUrl().equals(data.get(j).getImageUrl())) {
                        data.get(j).setSelected(true);
                    }
                }
            }
        }
        // The adapter gets the same list object, so later flag changes on its items show after
        // notifyDataSetChanged.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
        setPicNum(dirname, data.size());
    }

    /**
     * 获取文件夹下的图片
     *
     * @param floder
     */
    public void getImageListInDir(final ImageFloder floder) {
        // Loads one folder's pictures in the background and shows them in the grid when done.
        // mImageList is cleared and refilled by each call.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String mDataUrl = MediaStore.Images.Media.DATA;
                // The LIKE pattern matches the folder path anywhere in the file path. For
                // /a/DCIM/Camera it also matches /a/DCIM/Camera2/x.jpg, so pictures of folders
                // whose path starts with or contains this one appear too.
                String mSelection = "_data like ?";
                String[] mSelectionArgs = new String[]{"%" + floder.getDir() + "%"};
                Cursor mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, mSelection, mSelectionArgs, "date_modified desc");
                if (mCursor == null) {
                    new RuntimeException("cursor is null");
                } else {
                    mImageList.clear();
                    while (mCursor.moveToNext()) {
                        String mUrl = mCursor.getString(mCursor.getColumnIndex(mDataUrl));
                        ImageModel imageModel = new ImageModel();
                        if (mSelImageSet.contains(mUrl)) {
                            imageModel.isSelected = true;
                        } else {
                            imageModel.isSelected = false;
                        }
                        imageModel.imageUrl = mUrl;
                        mImageList.add(imageModel);
                    }
                    mCursor.close();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                updateList(floder.getName(), mImageList);
            }

        }.execute("");
    }


    @Override
    public void onItemtTouch(ImageGridViewAdapter.ViewHolder holder, ImageModel data) {
        // Toggles one grid picture. Deselecting removes the matching paths from selectList.
        // Selecting adds the grid's own ImageModel object, so flags set on it later are shared by
        // grid and strip.
        if (data.isSelected) {
            if (selectList.size() > 0) {
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).getImageUrl().equals(data.getImageUrl())) {
                        selectList.remove(selectList.get(i));
                    }
                }
            }
            --mSelectedCount;
            holder.isSelected.setImageResource(R.drawable.picture_unselected);
            holder.touchView.setVisibility(View.GONE);
            data.isSelected = false;
        } else {
            // The limit is checked only when adding: with MaxPicCount 20 and 20 chosen, a 21st tap
            // toasts and changes nothing.
            if (mSelectedCount >= MaxPicCount) {
                toast("最多选择 " + MaxPicCount + " 张图片");
                return;
            }

            try {
                selectList.add(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ++mSelectedCount;

            holder.isSelected.setImageResource(R.drawable.pictures_selected);
            holder.touchView.setVisibility(View.VISIBLE);
            data.isSelected = true;
        }
        mTitleTxt.setText(getString(R.string.select_image_title, mSelectedCount + "", MaxPicCount + ""));
        addIamgeToHSL(null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_button_left:
                // Left arrow: one step back, never below 0.
                if (count <= 0) {
                    count = 0;
                } else {
                    count--;
                }
                hzts_selected_image.scrollTo(count * rowWidth, 0);// 滚动到（x，y）处
                break;

            case R.id.im_button_right:
                // Right arrow: steps on while count * rowWidth is below the strip width plus one
                // step. With width 720, count stops at 4 (1200 is not below 1020).
                if (count * rowWidth < hzts_selected_image.getWidth() + rowWidth) {
                    count++;
                }
                hzts_selected_image.scrollTo(count * rowWidth, 0);// 滚动到（x，y）处
                break;
            case R.id.pic_album:
                // The dialog shows mImageDirs with the recent pseudo-folder first; a pick comes
                // back through onAlbumItemClick.
                AlbumDialog dialog = new AlbumDialog(this);
                dialog.setList(mImageDirs);
                dialog.setAlbumDialogItemClick(this);
                dialog.show();
                break;
        }
    }


    @Override
    public void onAlbumItemClick(ImageFloder item, int mSelectedposition) {
        // Index 0 is the recent pseudo-folder built by the scan and is shown from memory; any
        // other index queries MediaStore for that folder.
        if (mSelectedposition == 0) {
            updateList(mImageDirs.get(mSelectedposition).getName(), centlyList);
        } else {
            getImageListInDir(mImageDirs.get(mSelectedposition));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request USE_IMGS is handled; any other result leaves the selection as
        // it was.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case USE_IMGS:
                        if (selectList != null) {
                            selectList.clear();
                        } else {

                            selectList = new ArrayList<ImageModel>();
                        }
                        // The list EditImageActivity returns replaces the current one, carrying
                        // any edpath and isedit values set while editing; the strip is then
                        // rebuilt from it.
                        selectList = (ArrayList<ImageModel>) data.getSerializableExtra("selectList");
                        addIamgeToHSL(null);
                }
                break;
        }

    }

    @Override
    public void deletPic(int number, ImageModel path) {
        if (selectList.size() >= 0) {
            conutpic--;
            mSelectedCount--;
            // remove(Object) relies on ImageModel's equals. Both counters, the grid, the strip and
            // the title are then refreshed, so the tags are renumbered.
            selectList.remove(path);
            // The grid item for this picture is unticked too, so tapping it again selects it
            // instead of counting it off a second time.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getImageUrl().equals(path.getImageUrl())) {
                    mAdapter.getItem(i).setSelected(false);
                }
            }
            mAdapter.notifyDataSetChanged();
            addIamgeToHSL(urllist);
            mTitleTxt.setText(getString(R.string.select_image_title, "" + mSelectedCount, "" + MaxPicCount));
        }

    }

    /**
     * 逐张上传图片
     */
    private void updataimage() {
        // One step of the one-by-one album upload: each successful response posts message 8, which
        // calls this again for the next index.
        user = BaseApplication.getUser_2();
        upAlbum++;
        // Ends the chain after the last picture. With 3 pictures, calls at indexes 0, 1 and 2
        // upload, and the fourth call (index 3) toasts and finishes.
        if (upAlbum >= selectList.size()) {
            toast("上传完成");
            finishActivity();
            return;
        }
        // A null edpath makes new File throw NullPointerException, which is caught, so file stays
        // null and the chain stops with a toast.
        File file = null;
        try {
            // The cropped file at edpath goes up, as in the list upload.
            file = new File(selectList.get(upAlbum).getEdpath());
            LogUtils.log("step", file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file == null) {
            LogUtils.sysout("**************图片***********:" + file);
            toast("图片文件丢失");
            return;
        }

        // Without a logged-in user the login check runs and the chain stops here; nothing resumes
        // it afterwards.
        if (user == null) {
            LoginedDialog.loginedcheck(this);
            return;
        } else {
            try {
                uid = user.getId();

            } catch (Exception e) {
                toast("未登录，或登录状态出错");
                e.printStackTrace();
                return;
            }
            // The dialog shows the 1-based number of the picture being sent.
            showProgressDialog("上传图片" + (upAlbum + 1), true);
            String url = "iamge.png";
            DiyVedioNet.api_sendImageAlbum(this, uid, url, file, new okhttp3.Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    closeProgressDialog();
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    // OkHttp runs these callbacks off the main thread, so the toast is posted
                    // through handler as message -1.
                    handler.sendEmptyMessageDelayed(-1, 100); //网络失败处理
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    // Only a zero return code posts message 8 for the next image, so images go up
                    // strictly one after another. A failure shows the server message through
                    // message 0 after 1 s.
                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(8, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });
        }
    }

    /************************* 图片集合上传 *************************/

    private void updataimageList() {
        // 只允许上传一次
        if (oneSendpiced)
            return;
        // The guard is set before the list is checked, so even a call that returns early blocks a
        // second batch until Done clears it.
        oneSendpiced = true;
        user = BaseApplication.getUser_2();
        List<File> mImgs = new ArrayList<File>();
        upAlbum++;

        if (selectList.size() > 0) {
            for (int i = 0; i < selectList.size(); i++) {

                try {
                    // Each picture sends its cut copy at edpath. A picture whose edpath is null
                    // throws inside the try and is left out, so the batch can be shorter than the
                    // selection.
                    File file = new File(selectList.get(i).getEdpath());
                    mImgs.add(file);
                    LogUtils.log("step", file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            toast("上传图片错误");
            return;
        }


        if (user == null) {
            LoginedDialog.loginedcheck(this);
            return;
        } else {
            try {
                uid = user.getId();

            } catch (Exception e) {
                toast("未登录，或登录状态出错");
                e.printStackTrace();
                return;
            }
            showProgressDialog("上传图片" + (upAlbum + 1), true);
            String url = "iamge.png";
            DiyVedioNet.api_sendImageAlbumList(this, uid, url, mImgs, new okhttp3.Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    closeProgressDialog();
                    LogUtils.sysout("上传图片出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 100); //网络失败处理
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    closeProgressDialog();
                    String data = response.body().string();
                    LogUtils.sysout("上传图片返回结果:" + data);
                    int code = JsonParserFirst.getRetCode(data);
                    // Success ends the screen without calling setResult.
                    if (code == 0) {
                        finishActivity();
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });
        }
    }

    // 图片剪切
    public void cropImageAll() {
        // Runs on the worker thread started for message 9. It returns without posting anything
        // when the list is null or empty; resultPic2qxr has already handled that case before
        // posting 9.
        if (selectList != null && selectList.size() > 0) {
            boolean checkedit = true;
            for (int i = 0; i < selectList.size(); i++) {
                if (!selectList.get(i).isedit()) {
                    checkedit = false;
                }
            }
            // With every picture flagged, message 10 makes handMsg call resultPic2qxr again.
            if (checkedit) {
                LogUtils.sysout("cropImageAll自动剪切完成");
                isEditAll = true;
                handler.sendEmptyMessageDelayed(10, 100);
            } else {
                // Unflagged pictures are cut one after another on this thread, and each call
                // finishes before the next starts. editposition is set first because Cropimage
                // flags the picture at that index.
                for (int i = 0; i < selectList.size(); i++) {
                    if (!selectList.get(i).isedit()) {
                        LogUtils.sysout("自动裁剪图片:第" + i + "张");
                        editposition = i;
                        // A picture with no edpath gets one named after its index, e.g. index 2
                        // becomes diyimage2.png in the DIY_CROP directory, which the scan skips.
                        if (selectList.get(i).getEdpath() == null
                                || selectList.get(i).getEdpath().isEmpty()) {
                            selectList.get(i).setEdpath(MyFileUtil.DIY_CROP.toString() + File.separator
                                    + "diyimage" + editposition + ".png");
                        }
                        Cropimage(selectList.get(i));
                    }
                }
                // Message 10 re-checks the flags after the pass and either finishes or starts
                // another pass.
                handler.sendEmptyMessageDelayed(10, 100);
            }
        }
    }

    public void Cropimage(ImageModel mImageModel) {

        try {

            // Reads the original file, cuts it with BitmapCut, converts it with convertToThumb
            // using 1024, and writes the result to edpath. Any exception is caught here, and
            // nothing is saved when the result is null.
            Bitmap endBit = BitmapCut.ImageCropWithRect16(BitmapCut
                    .ReadBitmapByPath(mImageModel.getImageUrl()));

            Bitmap resultBit = BitmaptoCard
                    .convertToThumb(BitmaptoCard
                            .readBitmap(endBit), 1024);

            if (resultBit != null) {
                saveBitmap(resultBit, mImageModel.getEdpath());
                LogUtils.sysout("保存中" + editposition);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The flag is set in its own try block, so the picture at editposition is marked
            // edited even if cutting or saving threw above.
            selectList.get(editposition).setIsedit(true);
            LogUtils.sysout("88888888888自动剪切下一张editposition=" + editposition);
            handler.sendEmptyMessageDelayed(11, 100);
            LogUtils.sysout("修改标志位。");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts one picture in the background with convertToThumb using 500 while a loading dialog
     * shows. onPostExecute flags the picture at editposition and posts message 10 only once every
     * selected picture is flagged.
     */
    private final class CropStickersTask extends AsyncTask<ImageModel, Void, ImageModel> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.sysout("11111111111111");
            LogUtils.sysout("图片自动剪切保存中");
            try {
                // The loading dialog is built from the application context; if building or showing
                // it throws, the crop still runs without it.
                dialog = com.talrivik.tosing.module.editimage.BaseActivity.getLoadingDialog(getApplicationContext(), "图片自动剪切保存中...", false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ImageModel doInBackground(ImageModel... params) {
            LogUtils.sysout("222222222222222222");
            Bitmap endBit = BitmapCut.ImageCropWithRect16(BitmapCut
                    .ReadBitmapByPath(params[0].getImageUrl()));

            Bitmap resultBit = BitmaptoCard.convertToThumb(BitmaptoCard
                    .readBitmap(endBit), 500);
            LogUtils.sysout("剪切完成");
            if (resultBit != null) {
                saveBitmap(resultBit, params[0].getEdpath());
                LogUtils.sysout("保存中" + editposition);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtils.sysout("333333333333");
        }

        @Override
        protected void onCancelled(ImageModel imageModel) {
            LogUtils.sysout("444444444444");
            super.onCancelled(imageModel);
        }

        /**
         * Runs on the main thread after the save and flags selectList at editposition, so
         * editposition must still point at the cut picture.
         */
        @Override
        protected void onPostExecute(ImageModel imageModel) {
            super.onPostExecute(imageModel);
            LogUtils.sysout("555555555555");
            try {
                // Message 11 has no case in handMsg and only marks the step.
                selectList.get(editposition).setIsedit(true);
                handler.sendEmptyMessageDelayed(11, 100);
                LogUtils.sysout("修改标志位。");
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean checkedit = true;
            for (int i = 0; i < selectList.size(); i++) {
                if (!selectList.get(i).isedit()) {
                    checkedit = false;
                }
            }
            // While any picture is unflagged, nothing more is posted from here.
            if (!checkedit) {
                LogUtils.sysout("---------自动剪切下一张editposition=" + editposition);
            } else {
                LogUtils.sysout("AsyncTask自动剪切完成");
                handler.sendEmptyMessageDelayed(10, 100);
            }
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存图像
     *
     * @param bm
     * @param path
     */
    public static void saveBitmap(Bitmap bm, String path) {
        // An existing file at path is deleted first, then the bitmap is written there as PNG. The
        // parent directory must already exist. Write errors are only logged, so callers get no
        // signal of failure.
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

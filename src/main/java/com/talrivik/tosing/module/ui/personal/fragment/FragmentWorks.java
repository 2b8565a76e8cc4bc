/*
 * Shows the signed-in user's original works as a paged list. Each page request answers on an
 * OkHttp callback, which parses the same reply twice: MyWorkInfo rows feed the adapter, and
 * OriginWorkNew rows are kept in details for the detail screen. The callback then posts a message
 * that handMsg turns into screen updates. A row's edit menu stores the chosen item in mWorkInfo,
 * which the cover change and share steps read later, possibly after a permission answer. A cover
 * change goes from pick or photo, to crop, to a PNG written on a worker thread, to an upload; that
 * upload and delete both share the reload callback, which reloads page 1 on success.
 */
package com.talrivik.tosing.module.ui.personal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.dialog.ActionSheetDialog;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.MyWorkInfo;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.diyVedio.ChangImageByAlbumActivity;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalMineAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的原创作品（主页第一个标签）：分页列表，点击进入作品详情；每行的编辑菜单可更改封面、分享、删除。
 * 下拉刷新、上拉加载同 FragmentWorksOther（我的转发），只是取的是原创作品、列表用 PersonalMineAdapter。
 * Hosted only by PersonalActivity, which passes on the permission answers (1234 changImage, 123
 * goToShare) and every activity result while no background change is pending. Screens are
 * started through the activity, so their request codes come back unchanged.
 */
public class FragmentWorks extends FragmentWorksOther implements AdapterListListener<MyWorkInfo.ResultsBean> {

    /** 拍照更换封面 */
    public static final int USE_CAREMA = 20;
    /** 趣唱相册更换封面 */
    public static final int USE_ALBUM = 21;

    private ListView listView;
    private TextView defaultTv;
    /**
     * Its listener is this fragment, so edit menu taps arrive in click with the row's MyWorkInfo
     * item.
     */
    PersonalMineAdapter madapter;

    /** The same rows as the adapter, read as OriginWorkNew for what the detail screen needs. */
    volatile List<OriginWorkNew.ResultsBean> details = new ArrayList<>();
    /**
     * Set only by the camera option: an empty MediaStore image row that the camera writes into,
     * cropped when USE_CAREMA returns.
     */
    private Uri photoUri;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                defaultTv.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // Clearing the adapter keeps earlier rows from showing behind the empty state.
                madapter.setDataList(null);
                // workNum was set from the reply's total before this message was sent, so the tab
                // shows the server count.
                personalActivity.setTabText(0, workNum);
                break;
            case 2:
                defaultTv.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                madapter.setDataList(((MyWorkInfo) msg.obj).getResults());
                personalActivity.setTabText(0, workNum);
                break;
            case 3:
                madapter.addDataList(((MyWorkInfo) msg.obj).getResults());
                break;
            case 4:
                toast(responsemsg);
                break;
            case 5:
                toast("作品已删除");
                // Reloading page 1 makes the list and the total match the server after the
                // removal.
                changNewData();
                break;
            case 6:
                toast("封面修改成功");
                changNewData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) root.findViewById(R.id.fragment_works_lv);
        defaultTv = (TextView) root.findViewById(R.id.fragment_works_default);
        madapter = new PersonalMineAdapter(getActivity());
        madapter.setListener(this);
        listView.setAdapter(madapter);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The four lists passed on are built from details and indexed by position, so a
                // tap on a row that details does not cover is ignored, e.g. details of size 10 and
                // position 10 returns.
                if (position >= details.size()) {
                    return;
                }
                // Rebuilding right before launch means index i in every list and the passed
                // position refer to the same work.
                getIntentData();
                Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ids", ids);
                bundle.putStringArrayList("types", types);
                bundle.putStringArrayList("names", names);
                bundle.putStringArrayList("ycvipids", ycvipids);
                intent.putExtras(bundle);
                // The key is spelled "postion" here, and any reader must use that exact spelling.
                intent.putExtra("postion", position);
                getActivity().startActivity(intent);
            }
        });
    }

    private void getIntentData() {
        ids.clear();
        types.clear();
        names.clear();
        ycvipids.clear();
        // The loop reads details once and walks that list; loads replace the field with a new list
        // instead of changing the old one, so this pass sees one consistent set of rows.
        for (OriginWorkNew.ResultsBean row : details) {
            ids.add(row.getYcId());
            types.add(row.getType());
            names.add(row.getName());
            ycvipids.add(row.getYcVipId());
        }
    }

    @Override
    protected void initData() {
        changNewData();
    }

    /**
     * 重新加载第一页（删除、改封面之后）。
     */
    public void changNewData() {
        // With curPage at 1, getOriginWorkData treats the reply as a replacement of the whole
        // list, not an append.
        curPage = 1;
        getOriginWorkData();
    }

    private String userId() {
        User user = BaseApplication.getUser_2();
        // With no signed-in user the id is "", and requests still go out with it.
        return user == null ? "" : user.getId();
    }

    @Override
    public void getOriginWorkData() {
        // The page is captured before sending, so the reply is placed by the page actually asked
        // for even if curPage changes meanwhile.
        final int page = curPage;
        PersonalNet.api_OriginWork(userId(), "" + page, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request for page 3 leaves curPage at 2; page 1 is never lowered.
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("我的作品返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                // A nonzero retCode leaves the list untouched and only shows the server's message
                // through case 4.
                if (code != 0) {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessage(4);
                    return;
                }
                MyWorkInfo works = MyWorkInfo.objectFromData(data, "data");
                OriginWorkNew rows = OriginWorkNew.objectFromData(data, "data");
                // If either parse fails, no message is sent and the list stays as it was.
                if (works == null || rows == null) {
                    return;
                }
                islast = works.isLast();
                // Pages below 2 replace everything: the total becomes the tab count and details is
                // replaced. A total of 0 posts 1, otherwise 2 carries works to the adapter.
                if (page < 2) {
                    workNum = works.getTotal();
                    details = new ArrayList<>(rows.getResults());
                    handler.sendMessage(handler.obtainMessage(works.getTotal() == 0 ? 1 : 2, works));
                } else {
                    // Copying and then assigning in one write means the volatile field never holds
                    // a half-appended list, e.g. 20 rows plus 10 gives a new list of 30.
                    List<OriginWorkNew.ResultsBean> more = new ArrayList<>(details);
                    more.addAll(rows.getResults());
                    details = more;
                    handler.sendMessage(handler.obtainMessage(3, works));
                }
            }
        });
    }

    /**
     * 作品编辑菜单：1 更改封面，2 分享，3 删除。
     */
    @Override
    public void click(int type, int position, MyWorkInfo.ResultsBean item) {
        // Stored before branching because changImage and goToShare read mWorkInfo, not this
        // argument, also when they run later from a permission answer.
        mWorkInfo = item;
        switch (type) {
            case 1:
                if (askStorage(1234)) {
                    changImage();
                }
                break;
            case 2:
                if (askStorage(123)) {
                    goToShare();
                }
                break;
            case 3:
                // Deletion starts at once; a success posts 5, which shows a toast and reloads page
                // 1.
                PersonalNet.api_DeleteOrigin(item.getId(), reload(5));
                break;
            default:
                break;
        }
    }

    /**
     * True when storage may be written already; otherwise asks for it, and PersonalActivity
     * passes the answer under requestCode back to changImage (1234) or goToShare (123).
     */
    private boolean askStorage(int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /**
     * 删除、改封面的回调：成功时发 what（重新加载），否则发 4（显示 responsemsg）。
     */
    private Callback reload(final int what) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure posts the same -1 as a list load, but no page number changes.
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                if (JsonParserFirst.getRetCode(data) == 0) {
                    handler.sendEmptyMessage(what);
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessage(4);
                }
            }
        };
    }

    /**
     * 更改所选作品的封面：趣唱相册、手机相册或拍照（后两者裁剪为 16:9 再上传）。
     */
    public void changImage() {
        // Returns quietly when no row has been chosen through click yet.
        if (mWorkInfo == null) {
            return;
        }
        final Activity activity = getActivity();
        new ActionSheetDialog(activity)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.quchang_ablum), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(activity, ChangImageByAlbumActivity.class);
                                // When that screen finishes with result code CHANG_Works,
                                // onActivityResult reloads page 1.
                                intent.putExtra("changbyAlbum", 2);
                                intent.putExtra("WorkInfo", mWorkInfo);
                                activity.startActivityForResult(intent, USE_ALBUM);
                            }
                        })
                .addSheetItem(getString(R.string.mobile_album), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The picker's answer is handled under Crop.REQUEST_PICK in
                                // onActivityResult.
                                Crop.pickImage(activity);
                            }
                        })
                .addSheetItem(getString(R.string.take_photo), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The row is inserted only to obtain a Uri for the camera's
                                // output, and it is kept in photoUri until the result comes back.
                                photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new ContentValues());
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                activity.startActivityForResult(intent, USE_CAREMA);
                            }
                        })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album screen reports success with its own result code, so this is checked before the
        // RESULT_OK filter, whatever the request code.
        if (resultCode == ChangImageByAlbumActivity.CHANG_Works) {
            changNewData();
            return;
        }
        if (resultCode == Crop.RESULT_ERROR) {
            toast("获取图片出错，请使用其他方式更换！");
            return;
        }
        // Cancelled picks, photos and crops end here without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case Crop.REQUEST_PICK:
                if (data != null && data.getData() != null) {
                    beginCrop(data.getData());
                }
                break;
            case USE_CAREMA:
                // A null photoUri makes beginCrop return without cropping.
                beginCrop(photoUri);
                break;
            case Crop.REQUEST_CROP:
                handleCrop(data);
                break;
            default:
                break;
        }
    }

    private void beginCrop(Uri source) {
        if (source == null) {
            return;
        }
        // Every crop writes to the same cache file, "cropped", so each one replaces the previous
        // one.
        Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        // The crop is sized by outputSize 500 with aspect arguments 16 and 9, and its result
        // returns under Crop.REQUEST_CROP to handleCrop.
        new Crop(source).output(outputUri).outputSize(500).asSquare(16, 9).start(getActivity());
    }

    private void handleCrop(Intent result) {
        Uri uri = Crop.getOutput(result);
        if (uri == null) {
            return;
        }
        // The image is decoded through a file path from AppUtil.getImagePath, and an unreadable
        // image stops the change here.
        final Bitmap bit = BitmapFactory.decodeFile(AppUtil.getImagePath(getActivity(), uri));
        if (bit == null) {
            return;
        }
        final File file = new File(getActivity().getFilesDir(), "work_image.png");
        // The work id is read before the worker starts, so a later click that changes mWorkInfo
        // cannot redirect this cover to another work.
        final String workId = mWorkInfo.getId();
        // Upload starts only after the PNG is fully written and closed. On an IOException nothing
        // is uploaded and no message is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality value of 100.
                    bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                uploadCover(workId, file);
            }
        }.start();
    }

    private void uploadCover(String workId, File file) {
        Context context = getActivity();
        // By the time the worker finishes, the fragment may be detached; then the upload is
        // skipped silently.
        if (context == null) {
            return;
        }
        // A success posts 6, which shows a toast and reloads page 1 to show the new cover.
        LoginNet.api_updateYcImg(context, userId(), workId, "", "image.png", file, reload(6));
    }

    /**
     * 分享所选作品：微信、QQ 分享面板，分享成功后上报。
     */
    public void goToShare() {
        if (mWorkInfo == null) {
            return;
        }
        final Activity activity = getActivity();
        // The work is captured here, so the share and the report after it use the item chosen now,
        // even if mWorkInfo changes while the board is open.
        final MyWorkInfo.ResultsBean work = mWorkInfo;
        final UMShareListener listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                // The report goes out only for a signed-in user, whose id is sent twice along with
                // the work's id and name. Its failures are ignored.
                User user = BaseApplication.getUser_2();
                if (user != null) {
                    OriginrNet.api_share(activity, user.getId(), work.getId(), user.getId(), "0", "",
                            work.getName(), new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // OkHttp's string() reads the body and closes it; the content
                                    // itself is not used.
                                    response.body().string();
                                }
                            });
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                toast(platform + " 分享失败啦");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        // The board lists WeChat and QQ; tapping one builds a second ShareAction for just that
        // platform.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // When the work's album image URL is null or empty, the shared image falls
                        // back to NetInterface.SHARE_IMAGE.
                        String image = work.getImgAlbumUrl() == null || work.getImgAlbumUrl().equals("")
                                ? NetInterface.SHARE_IMAGE : work.getImgAlbumUrl();
                        new ShareAction(activity).setPlatform(share_media).setCallback(listener)
                                .withMedia(new UMImage(activity, image))
                                .withTargetUrl(NetInterface.SHARE_URL)
                                .withTitle(NetInterface.SHARE_reting)
                                .withText(work.getName())
                                .share();
                    }
                }).open();
    }
}

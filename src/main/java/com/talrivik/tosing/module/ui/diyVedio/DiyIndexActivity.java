/*
 * Drives a screen where the user gathers images and hands them on to build an MV. Images come back
 * from DiySelectImageActivity through onActivityResult into urllist, which updateList and showView
 * then reflect in the counter text, the grid adapter and the empty-state panel. An edit toggle
 * switches the bottom button from forwarding the images to deleting those whose delete flag was
 * set through onItemtTouch. With at least 10 images, the list, mLocalCompose and the recorded
 * duration go to Image2MVActivity. A non-empty result path is passed back to this screen's caller
 * under result code DIY_MV, and back navigation also returns DIY_MV, with an empty path when none
 * exists.
 */
package com.talrivik.tosing.module.ui.diyVedio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.diyVedio.adapter.DiyIndexAdapter;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * mv 制作首页
 */
public class DiyIndexActivity extends BaseActivity implements DiyIndexAdapter.OnSelectItemTouch, View.OnClickListener  {

    /*gridview*/
    private GridView mGridview;

    /*adapter*/
    private DiyIndexAdapter mAdapter;
    /*resulcode*/
    public static final int DIY_MV = 201;

    /*选择图片标识符*/
    public static final int USE_IMGS = 1;
    /*拍照标识符*/
    public static final int USE_CAREMA = 0;
    /*中间标题栏*/
    private TextView top_text;
    /*右侧*/
    private TextView right_text;
    /*顶部返回*/
    private ImageView bt_back;
    /*底部顶部导入*/
    private Button bt_select;
    /*底部顶部下一步*/
    private Button bt_next;
    /*图片数量*/
    private TextView image_count;
    /*没有图片时显示*/
    private LinearLayout noimageshow;
    private ImageView bt_right;
    /**
     * Current image list; it is null until the first picker result arrives, each result replaces
     * it rather than merging, and delecSelectImage shrinks it in place.
     */
    private ArrayList<ImageModel> urllist;
    /**
     * Decides whether bt_next deletes or forwards, and is kept in step with the adapter's
     * setImageEdit flag in onClick.
     */
    private boolean isedit = false;
    private User user  =null;
    String responsemsg=null;
    private LocalCompose mLocalCompose;
    /**
     * Path returned by Image2MVActivity; null or empty means no MV was made.
     */
    private String mvpath;
    /**
     * Image count last written by updateList; together with canpic it is checked against
     * NetInterface.can_send_pic_diy before the picker opens.
     */
    private int conutpic=0;
    /**
     * Sent to both child activities as the "canpic" extra and added to conutpic in the limit
     * check.
     */
    private int canpic=0;
    int allDuration=0;//录制时长


    @Override
    public void handMsg(Message msg) {
        // Reacts by msg.what: -1 and 1 show a toast (1 shows responsemsg), 2 finishes, and any
        // other code is ignored.
        switch (msg.what){
            case -1:
                toast("\u8054\u7f51\u767b\u5f55\u51fa\u73b0\u7f51\u7edc\u5f02\u5e38\u9519\u8bef");
                break;
            case 1:
                toast(responsemsg);

                break;
            case 2:
                finishActivity();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_index);
        // initView must run before showView, which dereferences noimageshow and mGridview; urllist
        // is still null here, so the empty-state panel shows first.
        getIntentParams();
        initView();
        showView();

    }

    //取得相机录制时间长度
    private void getIntentParams() {

        Intent intent=getIntent();
        if(intent!=null){
            // A missing "duration" extra leaves allDuration at 0, and that value is still
            // forwarded to Image2MVActivity.
            allDuration=intent.getIntExtra("duration",0);

            LogUtils.sysout("\u5f55\u5236\u65f6\u957fallDuration="+allDuration);
        }
    }


    private void showView() {

        // A null list and an empty list both count as no images, so the empty panel replaces the
        // grid.
        if (urllist != null && urllist.size() > 0) {
            noimageshow.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
        } else {
            noimageshow.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);
        }


    }

    private void initView() {

        /*返回*/
        bt_back = (ImageView) findViewById(R.id.back_last);
        /*中间标题*/
        top_text = (TextView) findViewById(R.id.center_text);
        /*右侧编辑*/
        right_text = (TextView) findViewById(R.id.back_next_left);
        /*没用*/
        bt_right = (ImageView) findViewById(R.id.back_next);

        /*tips导入*/
        bt_select = (Button) findViewById(R.id.bt_diy_select_image);
        /*tips 下一步*/
        bt_next = (Button) findViewById(R.id.bt_diy_next);
        /*tips 列表*/
        mGridview = (GridView) findViewById(R.id.lv_list_image);
        /*图片数量*/
        image_count = (TextView) findViewById(R.id.tv_show_image_count);
        /*没有图片时显示*/
        noimageshow = (LinearLayout) findViewById(R.id.ll_no_iamge_show);

        mAdapter = new DiyIndexAdapter(this);
        // Registering this activity lets onItemtTouch toggle an image's delete flag when its cell
        // is touched.
        mAdapter.setOnSelectItemTouch(this);
        mGridview.setAdapter(mAdapter);

        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                ImageModel data = (ImageModel) parent
                        .getItemAtPosition(position);


            }
        });
        top_text.setText("DIY\u6211\u7684MV");
        // The right text doubles as the edit/cancel toggle, while the right image button is
        // hidden.
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("\u7f16\u8f91");
        bt_right.setVisibility(View.GONE);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_select.setOnClickListener(this);
        bt_next.setOnClickListener(this);
    }

    //更新图片列表,,改变图片界面数量
    private void updateList(String fileName, List<ImageModel> list) {
        // A null list leaves the counter, conutpic and the adapter unchanged.
        if (list != null) {
            conutpic = list.size();
            // The text is a fixed 7-character prefix, then the count, then "/20"; for 12 images it
            // is 12 characters long, characters 0 to 6 get style0 and characters 7 to 11 get
            // style1.
            SpannableString styledText = new SpannableString("1.\u9009\u62e9\u56fe\u7247\uff1a" + list.size() + "/20");
            styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//1.选择图片：
            int longsize = 11;
            try {
                longsize = styledText.length();

            } catch (Exception e) {
                e.printStackTrace();
            }
            styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), 7, longsize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            image_count.setText(styledText, TextView.BufferType.SPANNABLE);
            // The adapter receives the same list object, so later in-place removals are seen after
            // the next notify.
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择图片
            case R.id.bt_diy_select_image:
                 /*未达到可添加图片上限*/
                if(conutpic+canpic<NetInterface.can_send_pic_diy) {
                    // On API 23 and above, write-storage permission is requested under code 1234
                    // when missing, and onRequestPermissionsResult opens the picker once it is
                    // granted; older versions open it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, mPermissionList, 1234);
                        } else {
                            changImage();
                        }
                    } else {
                        changImage();
                    }
                }else {
                    toast("\u60a8\u5f53\u524d\u5df2\u7ecf\u6dfb\u52a0\u591f"+conutpic+"\u5f20\u56fe\u7247\uff0c\u8bf7\u5220\u9664\u5176\u4e2d\u56fe\u7247\u518d\u7ee7\u7eed\u6dfb\u52a0\uff01");
                }
                break;
            //topBack
            case R.id.back_last:
                backSaveActivity();
                break;
            //edit
            case R.id.back_next_left:
                // Each tap flips edit mode, relabels both buttons and tells the adapter, so the
                // next bt_next tap deletes in edit mode or forwards otherwise.
                if (isedit) {
                    isedit = false;
                    right_text.setText("\u7f16\u8f91");
                    bt_next.setText("\u4e0b\u4e00\u6b65");
                    mAdapter.setImageEdit(false);
                } else {
                    mAdapter.setImageEdit(true);
                    right_text.setText("\u53d6\u6d88");
                    bt_next.setText("\u5220\u9664\u56fe\u7247");
                    isedit = true;
                }
                break;
            //next,    下一步   删除图片
            case R.id.bt_diy_next:
                if (isedit) {
                    delecSelectImage();
                } else {
                    // Forwarding needs at least 10 images; the list goes as selectList with
                    // mLocalCompose, duration and canpic, and the reply returns under request code
                    // DIY_MV.
                    if (urllist != null && urllist.size() >= 10) {
                        Intent intent=new Intent(this, Image2MVActivity.class  );
                        Bundle bundle=new Bundle();

                        bundle.putSerializable("selectList",urllist);
                        bundle.putSerializable("LocalCompose",mLocalCompose);
                        intent.putExtra("duration",allDuration);
                        intent.putExtras(bundle);
                        intent.putExtra("canpic",canpic);
                        startActivityForResult(intent,DIY_MV);
                    } else {
                        toast("\u8bf7\u9009\u62e9\u81f3\u5c1110\u5f20\u56fe\u7247\uff01");
                    }
                }
                break;
            default:
                break;
        }

    }
    //返回 合成的项目数据
    public void backSaveActivity(){
        // Both branches set result code DIY_MV rather than RESULT_OK, with an "mvurl" extra
        // holding either mvpath or an empty string, and then finish.
        if(mvpath!=null && !mvpath.isEmpty()){

            Intent dataResult = new Intent();
            Bundle bundle=new Bundle();
            bundle.putString("mvurl",mvpath);
            dataResult.putExtras(bundle);
            DiyIndexActivity.this.setResult(DIY_MV, dataResult);
            finishActivity();
        }else {
            Intent dataResult = new Intent();
            Bundle bundle=new Bundle();
            bundle.putString("mvurl","");
            dataResult.putExtras(bundle);
            DiyIndexActivity.this.setResult(DIY_MV, dataResult);
            finishActivity();
        }
    }



    //删除图片，界面更新
    public void delecSelectImage() {
        boolean ischang = false;
        if (urllist != null && urllist.size() > 0) {
            // Walking backwards keeps removals from shifting the indices still to be visited.
            for (int s = urllist.size()-1; s >=0 ; s--) {
                if (urllist.get(s).isdelect()) {
                    urllist.remove(urllist.get(s));
                    ischang = true;
                }
            }
        }
        // The view is refreshed only when something was removed; a null list or no flagged item
        // shows a toast instead.
        if (urllist != null && ischang){
            updateList("", urllist);
            showView();
        }else {
            toast("\u672a\u9009\u4e2d\u56fe\u7247");
        }

    }

    //选取图片界面调用
    private void changImage() {
        // The current list, possibly null, is passed so the picker can start from it, and its
        // reply arrives in onActivityResult with request code USE_IMGS.
        Intent intent = new Intent(this, DiySelectImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", urllist);
        intent.putExtras(bundle);
        intent.putExtra("canpic",canpic);
        startActivityForResult(intent, USE_IMGS);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1234 acts, and only when the first result is granted; a denial leaves the
        // picker closed without a message.
        switch (requestCode) {
            case 123:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                break;
            case 1234:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changImage();
                }
                break;
        }
    }
    //回调 刷新图片界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on resultCode first: RESULT_OK carries a picker reply, while DIY_MV is the
        // result code Image2MVActivity comes back with.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case USE_IMGS:
                        if (urllist != null) {
                            urllist.clear();

                        }else {
                            urllist=new ArrayList<>();
                        }
                        // The returned list replaces urllist outright, and showView and updateList
                        // then redraw from it.
                        urllist = (ArrayList<ImageModel>) data.getSerializableExtra("selectList");
                        showView();
                        updateList("", urllist);
                        break;
                    default:
                        break;
                }
                break;
            case DIY_MV:
                // A non-empty path is handed straight up to this activity's caller and the screen
                // finishes; a null or empty path keeps the user here with a toast.
                mvpath=data.getStringExtra("mvurl");
                LogUtils.sysout("DiyIndexActivity\uff1a\u5408\u6210MV\u5730\u5740 mvpath:"+mvpath);
                if(mvpath!=null && !mvpath.isEmpty()){
                    Intent dataResult = new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("mvurl",mvpath);
                    dataResult.putExtras(bundle);
                    DiyIndexActivity.this.setResult(DIY_MV, dataResult);
                    finishActivity();
                }else {
                    toast("\u5408\u6210\u4e0d\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u5408\u6210\uff01");
                }

                break;

        }
    }



    @Override
    public void onStart() {
        super.onStart();

    }




    @Override
    public void onStop() {
        super.onStop();


    }





    @Override
    public void onItemtTouch(DiyIndexAdapter.ViewHolder holder, ImageModel data) {
        // The delete flag, the checkbox image and the overlay are flipped together, so what is
        // shown matches what delecSelectImage will remove.
        if (data.isdelect()) {

            holder.isSelected.setImageResource(R.drawable.picture_unselected);
            holder.touchView.setVisibility(View.GONE);
            data.setIsdelect(false);
        } else {

            holder.isSelected.setImageResource(R.drawable.pictures_selected);
            holder.touchView.setVisibility(View.VISIBLE);
            data.setIsdelect(true);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press sets the DIY_MV result through backSaveActivity before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            backSaveActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


}

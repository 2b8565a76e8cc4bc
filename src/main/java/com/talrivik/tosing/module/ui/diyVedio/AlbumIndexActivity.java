/*
 * Runs the first step of building an MV from photos. The user picks images through
 * DiySelectImageActivity, and the returned list is shown in a grid, or a placeholder when it is
 * empty. In edit mode each image can be flagged and the flagged ones removed. "Next" sends a list
 * of at least 10 images to Image2MVActivity. When that screen answers with result code DIY_MV and
 * a non-empty "mvurl", the path is passed back to this screen's caller and the screen finishes.
 * The field urllist holds the current images, conutpic holds their count, and isedit decides what
 * the bottom button does.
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
 * diy第一步界面(图片列表)
 */
public class AlbumIndexActivity extends BaseActivity implements DiyIndexAdapter.OnSelectItemTouch,View.OnClickListener{

    private ImageView bt_back;
    private TextView top_text, right_text;
    private ImageView bt_right;
    private Button bt_select, bt_next;
    private GridView mGridview;
    private DiyIndexAdapter mAdapter;
    /**
     * Shows "1.选择图片：n/20", styled in updateList.
     */
    private TextView image_count;
    private LocalCompose mLocalCompose;//合成视频
    /**
     * True while the grid is in delete mode. It switches the bt_diy_next button from "next step"
     * to "delete images".
     */
    private boolean isedit = false;
    private User user = null;
    String responsemsg = null;
    private LinearLayout noimageshow;
    /**
     * Number of images in the last list given to updateList. The add button checks it against the
     * limit.
     */
    private int conutpic = 0;
    /**
     * Sent to both child screens as "canpic" and added to conutpic in the limit check on adding
     * images.
     */
    private int canpic = 0;
    /**
     * Total length read from the "duration" extra. It is only forwarded to Image2MVActivity.
     */
    int allDuration = 0;
    private ArrayList<ImageModel> urllist;//从其他界面获取的图片
    /**
     * Path of the composed MV, set from the DIY_MV result.
     */
    private String mvpath;
    public static final int USE_CAREMA = 0;
    public static final int USE_IMGS = 1;
    public static final int DIY_MV = 201;

    /**
     * Case 1 shows the text in the responsemsg field. Case 2 closes the screen.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:// 出现异常
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                finishActivity();
                break;
            default:
                break;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_index);
        getIntentParams();
        initView();
        showView();
    }
    private void getIntentParams() {
        // A missing "duration" extra leaves allDuration at 0.
        Intent intent=getIntent();
        if(intent!=null){
            allDuration = intent.getIntExtra("duration", 0);//得到合成视频的总时长
            LogUtils.sysout("录制时长allDuration="+allDuration);
        }
    }



    /**
     * 设置显示图片不同的界面状态
     */
    private void showView(){
        // A null list and an empty list both show the "no image" placeholder.
        if(urllist!=null&&urllist.size()>0){
            noimageshow.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
        }else{
            noimageshow.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);
        }
    }
    /**
     * 初始化数据
     */
    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        bt_select = (Button) findViewById(R.id.bt_diy_select_image);
        bt_next = (Button) findViewById(R.id.bt_diy_next);
        mGridview = (GridView) findViewById(R.id.lv_list_image);
        image_count = (TextView)findViewById(R.id.tv_show_image_count);
        noimageshow=(LinearLayout) findViewById(R.id.ll_no_iamge_show);

        // The adapter calls back into onItemtTouch, which toggles the delete flag of an item.
        mAdapter = new DiyIndexAdapter(this);
        mAdapter.setOnSelectItemTouch(this);
        mGridview.setAdapter(mAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageModel data = (ImageModel) parent.getItemAtPosition(position);
            }
        });

        top_text.setText("DIY我的MV");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("编辑");
        bt_right.setVisibility(View.GONE);

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_select.setOnClickListener(this);
        bt_next.setOnClickListener(this);
    }


    /**
     * Rebuilds the counter label and puts the list into the adapter. A null list changes nothing,
     * so the label and grid keep their old content.
     */
    private void updateList(final String fileName,final List<ImageModel> list){
        if(list!=null){
            conutpic = list.size();
            // The prefix "1.选择图片：" has 7 characters, so span 0..7 gets style0 and the count part
            // gets style1. For 12 images the text "1.选择图片：12/20" is 12 long, so style1 covers
            // 7..12.
            SpannableString styledText = new SpannableString("1.选择图片："+list.size()+"/20");
            styledText.setSpan(new TextAppearanceSpan(this, R.style.style0), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 11 is only a fallback end if reading the length throws.
            int longsize = 11;
            try {
                longsize = styledText.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            styledText.setSpan(new TextAppearanceSpan(this, R.style.style1), 7, longsize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            image_count.setText(styledText, TextView.BufferType.SPANNABLE);
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // The back button always sets result code DIY_MV. "mvurl" holds the composed path, or an
        // empty string if none exists yet.
        switch (v.getId()) {
            case R.id.back_last:
                if(mvpath!=null&&!mvpath.isEmpty()){
                    Intent data = new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("mvurl", mvpath);
                    data.putExtras(bundle);
                    setResult(DIY_MV, data);
                    finishActivity();
                }else{
                    Intent data = new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("mvurl", "");
                    data.putExtras(bundle);
                    setResult(DIY_MV, data);
                    finishActivity();
                }

                break;
            case R.id.back_next_left://编辑
                // Leaving edit mode does not clear flags already set on items. They stay on the
                // ImageModel objects until the next delete.
                if(isedit){
                    isedit=false;
                    right_text.setText("编辑");

                    bt_next.setText("下一步");
                    mAdapter.setImageEdit(false);

                }else{

                    mAdapter.setImageEdit(true);
                    right_text.setText("取消");

                    bt_next.setText("删除图片");
                    isedit=true;
                }
                break;
            case R.id.bt_diy_select_image:
                // Adding is allowed only while the current count plus canpic is below
                // NetInterface.can_send_pic_diy. Otherwise a toast asks the user to delete images
                // first.
                if((conutpic +canpic)<NetInterface.can_send_pic_diy){
                    // From Android 6.0 on, storage write permission is checked at run time before
                    // the picker opens. Older versions open it directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] mPermissionList = new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // It is requested under code 1234, which onRequestPermissionsResult
                        // matches.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 如果没有授予该权限，就去提示用户请求
                            ActivityCompat.requestPermissions(this, mPermissionList, 1234);
                        } else {
                            changImage();                }
                    } else {
                        changImage() ;
                    }

                }else{
                    toast("您当前已经添加够"+conutpic+"张图片，请删除其中图片再继续添加！");
                }


                break;
            case R.id.bt_diy_next:
                // In edit mode this button deletes the flagged images instead of moving on.
                if (isedit) {
                    delecSelectImage();

                } else { //过去图片界面
                    // At least 10 images are needed. The list, LocalCompose, duration and canpic
                    // go to Image2MVActivity, whose answer arrives in onActivityResult under
                    // result code DIY_MV.
                    if(urllist!=null&&urllist.size()>=10){
                        Intent intent = new Intent(this, Image2MVActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("selectList", urllist);
                        bundle.putSerializable("LocalCompose", mLocalCompose);
                        intent.putExtra("duration", allDuration);
                        intent.putExtras(bundle);
                        intent.putExtra("canpic", canpic);
                        startActivityForResult(intent, DIY_MV);
                    }else{
                        toast("请选择至少10张图片！");
                    }

                }
                break;


            default:
                break;
        }
    }
    /**
     * 删除选中的图片
     */
    public void delecSelectImage(){
        boolean ischang=false;
        if( urllist!=null&& urllist.size()>0){
            // The loop walks backwards so that removing an item does not shift the indexes still
            // to be checked.
            for (int s= urllist.size() - 1; s >=0 ; s--) {
                if ( urllist.get(s).isdelect()) {
                    // remove(Object) drops the first element equal to the flagged one.
                    urllist.remove( urllist.get(s));
                    ischang=true;
                }
            }
        }
        // The list is refreshed only if at least one image was removed. A null list or a list with
        // no flags shows "未选中图片".
        if(urllist!=null&&ischang){
            updateList("", urllist);
            showView();
        }else{
            toast("未选中图片");
        }

    }


    /**
     * Passes the current list, which may be null, so the picker can start from it. The picker
     * answers under request code USE_IMGS.
     */
    private void changImage() {
        Intent intent = new Intent(this, DiySelectImageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("selectList", urllist);
        intent.putExtras(bundle);
        intent.putExtra("canpic", canpic);
        startActivityForResult(intent, USE_IMGS);
    }
    @Override
    public void onRequestPermissionsResult ( int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Code 123 only logs. For 1234 the permission is checked again and the picker opens only
        // if it was granted, so a denial does nothing.
        switch (requestCode) {
            case 123:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                break;
            case 1234:
                LogUtils.sysout(" doNext( requestCode, grantResults );");
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    changImage();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code first. RESULT_OK comes from the picker, and DIY_MV is
        // the result code sent back by Image2MVActivity, whatever the request code was.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case USE_IMGS:
                        // The list is cleared or created, then replaced by the returned
                        // "selectList". If that extra is missing, urllist becomes null and the
                        // placeholder is shown.
                        if(urllist!=null){
                            urllist.clear();
                        }else{
                            urllist=new ArrayList<ImageModel>();
                        }
                        urllist=(ArrayList<ImageModel>) data.getSerializableExtra("selectList");
                        // showView runs before updateList, so the grid becomes visible before the
                        // adapter gets the new data.
                        showView();
                        updateList("",urllist);

                        break;


                }
                break;
            case DIY_MV:
                mvpath=data.getStringExtra("mvurl");
                LogUtils.sysout("DiyIndexActivity：合成MV地址 mvpath:"+mvpath);
                // Only a non-empty path is passed on to the caller, which ends this screen. An
                // empty or missing path keeps the screen open with a "retry" toast.
                if(mvpath!=null&&!mvpath.isEmpty()){
                    Intent data2 = new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putString("mvurl", mvpath);
                    data2.putExtras(bundle);
                    setResult(DIY_MV, data2);
                    finishActivity();
                }else{
                    toast("合成不成功，请重新合成！");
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





    /**
     * Clicking an item flips its delete flag and its check mark and overlay together, so the image
     * shown always matches the flag that delecSelectImage reads.
     */
    @Override
    public void onItemtTouch(DiyIndexAdapter.ViewHolder holder, ImageModel data) {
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

}

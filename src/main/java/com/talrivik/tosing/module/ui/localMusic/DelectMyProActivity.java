/*
 * Lists the user's own recordings whose files still exist on disk and deletes the ones the user
 * selects. onCreate builds the views, then getDataFormBD reads the records that are not deleted
 * and keeps those whose compose_file exists in existList. It then posts message 2, or message 1
 * when nothing is kept, and handMsg responds by loading the adapter or showing a toast. A record
 * counts as selected when its compose_delete field is "1". The select-all box sets that field on
 * every record and sets the adapter's check count. delectTheSelect removes each flagged file, its
 * database row and its list entries, and closes the screen once the list is empty.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.FileUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.adapter.DelectMyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除个人作品
 */
public class DelectMyProActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalCompose> {
    private ListView exportList;
    private ComposeManager mComposeManager;
    private List<LocalCompose> singerList = new ArrayList<>();
    /**
     * Every record returned by queryNoDelect, including those whose file is gone; select-all walks
     * this list.
     */
    private List<LocalCompose> mList;//个人作品本地表
    /**
     * The records from mList whose file exists. These are the same LocalCompose objects as in
     * mList, so flags set through mList are seen here. This is the list the adapter shows and the
     * list deletion walks.
     */
    private List<LocalCompose> existList = new ArrayList<>();


    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;

    private CheckBox check_all;

    private DelectMyAdapter madapter;

    /**
     * These four lists run in step with existList: index k of each describes existList entry k,
     * and they are only filled in getDataFormBD.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> songUrlList = new ArrayList<>();
    private ArrayList<String> imgUrlList = new ArrayList<>();
    private ArrayList<String> typeList = new ArrayList<>();

    @Override
    public void handMsg(Message msg) {
        // Case 2 gives existList, not mList, to the adapter, so records with missing files never
        // appear as rows; case 1 only toasts that there is nothing to show.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast("返回数据为空");
                break;
            case 2:
                madapter.setDataList(existList);
                break;
            case 3:
                madapter.addDataList(mList);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_export);
        initView();
        mComposeManager = ComposeManager.getComposeManager(this);
        mList = new ArrayList<>();
        getDataFormBD();
    }

    private void initData() {
    }

    public void getDataFormBD() {
        if (mList != null && mList.size() > 0) {
            mList.clear();
        } else {
            mList = new ArrayList<>();
        }
        // The query result replaces mList outright.
        mList = mComposeManager.queryNoDelect();
        if (mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                LocalCompose compose = mList.get(i);
                String name = compose.getCompose_name();
                String imgurl = compose.getCompose_image();
                String songurl = compose.getCompose_file();
                String songType = compose.getCompose_type();

                // Any type other than "0" maps to video. The mapped value is stored only in
                // typeList.
                if (songType.equals("0")) {//代表是个人的歌曲作品
                    songType = "audio";
                } else {//代表是个人的视频作品
                    songType = "video";
                }
                File filetemp = new File(songurl);
                if (filetemp.exists()) {
                    songUrlList.add(songurl);
                    nameList.add(name);
                    imgUrlList.add(imgurl);
                    typeList.add(songType);
                    existList.add(compose);
                    String result = compose.getIsUpload();//0表示未上传
                    //1表示已上传
                }
            }
            // Example: for three records with one file missing, existList gets 2 entries and
            // message 2 is posted 100 ms later. If all three files are missing, message 1 and the
            // empty toast follow instead.
            if (existList.size() > 0) {
                handler.sendEmptyMessageDelayed(2, 100);
            } else {
                handler.sendEmptyMessageDelayed(1, 100);
            }
        } else {
            handler.sendEmptyMessageDelayed(1, 100);//返回的是空 总条数为0
        }
    }


    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        exportList = (ListView) findViewById(R.id.lv_localmusic_export);
        check_all = (CheckBox) findViewById(R.id.bt_check_all);

        // The adapter starts empty; its rows arrive later through handMsg.
        madapter = new DelectMyAdapter(DelectMyProActivity.this);
        exportList.setAdapter(madapter);

        check_all.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        top_text.setText("删除个人作品");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("删除");


        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            //全选点击
            case R.id.bt_check_all:
                // A CheckBox has already toggled itself when its click listener runs, so isChecked
                // gives the new state.
                if (check_all.isChecked()) {
                    selectAllAndNo(true);
                    check_all.setText("取消");
                    madapter.setSelectAll(true);
                    madapter.notifyDataSetChanged();
                } else {
                    selectAllAndNo(false);
                    check_all.setText("全选");
                    madapter.setSelectAll(false);
                    madapter.notifyDataSetChanged();
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                // Deletion needs the adapter to report at least one checked row; otherwise the
                // user is only prompted.
                if (madapter.getCheckNum() > 0) {
                    delectTheSelect();

                } else {
                    toast("请选择需要删除的作品。");
                }
                break;
        }
    }

    /**
     * 删除选中的作品
     */
    public void delectTheSelect() {
        // The loop walks backward so that removing an entry does not shift the lower indices still
        // to be visited. Example: with 3 entries where 0 and 2 are flagged, i=2 is removed, i=1 is
        // kept and i=0 is removed, leaving one entry, so the screen stays open.
        for (int i = existList.size() - 1; i >= 0; i--) {
            if (existList.get(i).getCompose_delete() != null && existList.get(i).getCompose_delete().equals("1")) {
                // A failure while deleting the file is only printed; the database row and both
                // list entries are still removed afterwards.
                try {
                    File filezc = new File(existList.get(i).getCompose_file());
                    LogUtils.sysout("选择了" + existList.get(i).getCreateDate() + "录制的" + existList.get(i).getCompose_name());
                    //删除文件
                    FileUtil.delectFile(filezc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mComposeManager.deleteCompose(existList.get(i).getCompose_id());
                // The record is also removed from mList so that a later select-all cannot flag a
                // record that is already deleted.
                mList.remove(existList.get(i));
                existList.remove(existList.get(i));
                madapter.setDataList(existList);
                madapter.notifyDataSetChanged();
            }
        }
        toast("已成功删除选中的作品。");
        // When nothing is left to show, the screen closes.
        if (existList == null || existList.size() <= 0) {
            finishActivity();
        }

    }

    /**
     * 全选和不全选
     *
     * @param isselect true:监听全选按钮
     *                 false:监听全不选按钮
     */
    public void selectAllAndNo(boolean isselect) {
        // The flags are set on mList entries, and existList holds the same objects, so deletion
        // sees them. The count is set to mList.size().
        for (int i = 0; i < mList.size(); i++) {
            if (isselect) {
                mList.get(i).setCompose_delete("1");
            } else {
                mList.get(i).setCompose_delete("0");
            }

        }
        if (isselect) {
            madapter.setCheckNum(mList.size());
        } else {
            madapter.setCheckNum(0);
        }

    }

    @Override
    public void click(int opt, LocalCompose item) {
    }
}

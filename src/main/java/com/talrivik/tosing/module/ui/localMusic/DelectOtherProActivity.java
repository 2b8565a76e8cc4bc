/*
 * Lists downloaded works and deletes the ones the user selects. onCreate reads every work from
 * WorksManager and wraps each in a WorksBeanDelect that carries a selection flag, then initView
 * hands that list to the adapter. Unlike the personal-works screen, this one does not check
 * whether each file exists before listing it. The select-all box sets every flag and the adapter's
 * check count. delectTheSelect removes each selected work's database row, its media file and its
 * list entry, and closes the screen once the list is empty.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.content.Intent;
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
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.adapter.DelectFriendAdapter;
import com.talrivik.tosing.module.ui.music_download.WorksBean;
import com.talrivik.tosing.module.ui.music_download.WorksBeanDelect;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除下载作品
 */
public class DelectOtherProActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {
    private ListView exportList;
    private DelectFriendAdapter mAdapter;

    private WorksManager dao;

    private List<LocalMusic> singerList = new ArrayList<>();


    private List<WorksBean> songList;

    /**
     * Each wrapper pairs one WorksBean with the isselect flag that select-all and deletion read.
     */
    private List<WorksBeanDelect> songListnew;//数据为了 多选设置
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;

    private CheckBox check_all;


    /**
     * frienddir is the folder that delectTheSelect builds file paths from.
     */
    String frienddir = MyFileUtil.DIR_WORK.toString() + File.separator; //好友作品路径
    String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;


    @Override
    public void handMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_export);
        Intent intent = getIntent();

        // The wrapped list is built before initView because initView gives songListnew to the
        // adapter straight away. A null or empty query leaves that list empty, so the screen shows
        // no rows.
        dao = WorksManager.getWorksManager(DelectOtherProActivity.this);
        songList = dao.queryAllWorks();
        songListnew = new ArrayList<>();
        if (songList != null && songList.size() > 0) {
            for (int i = 0; i < songList.size(); i++) {
                WorksBeanDelect item = new WorksBeanDelect();
                item.setmWorksBean(songList.get(i));
                songListnew.add(item);
            }
        }

        initView();

    }

    private void initData() {
    }


    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        exportList = (ListView) findViewById(R.id.lv_localmusic_export);
        check_all = (CheckBox) findViewById(R.id.bt_check_all);

        mAdapter = new DelectFriendAdapter(DelectOtherProActivity.this);
        exportList.setAdapter(mAdapter);
        mAdapter.setDataList(songListnew);

        check_all.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        top_text.setText("删除下载作品");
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
                // The CheckBox has already toggled when this runs, so isChecked is the new state.
                if (check_all.isChecked()) {
                    check_all.setText("取消");
                    selectAllAndNo(true);
                    mAdapter.setSelectAll(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    selectAllAndNo(false);
                    check_all.setText("全选");
                    mAdapter.setSelectAll(false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                if (mAdapter.getCheckNum() > 0) {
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
        dao = WorksManager.getWorksManager(DelectOtherProActivity.this);
        // The loop walks backward because remove(i) is by index: removing entry i shifts only the
        // higher entries, which have already been visited.
        for (int i = songListnew.size() - 1; i >= 0; i--) {
            if (songListnew.get(i).isselect()) {
                // Example: workId "w1" with type "audio" gives frienddir + "w1.mp3". Any other
                // type, including null, gives ".mp4".
                File ycFile = new File(frienddir + songListnew.get(i).getmWorksBean().getWorkId() + ("audio".equals(songListnew.get(i).getmWorksBean().getMusicType()) ? ".mp3" : ".mp4"));

                LogUtils.sysout("选择了" + songListnew.get(i).getmWorksBean().getSongName());
                // The row is deleted using the work id and the type together, before the file
                // itself is deleted.
                dao.deleteWorks(songListnew.get(i).getmWorksBean().getWorkId(), songListnew.get(i).getmWorksBean().getMusicType());
                //删除文件
                FileUtil.delectFile(ycFile);
                songListnew.remove(i);
                mAdapter.setDataList(songListnew);
                mAdapter.notifyDataSetChanged();
            }
        }
        toast("已成功删除选中的作品。");
        if (songListnew == null || songListnew.size() <= 0) {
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
        // Every wrapper's flag is set the same way, and the adapter count becomes either the full
        // size or 0.
        for (int i = 0; i < songListnew.size(); i++) {
            if (isselect) {
                songListnew.get(i).setIsselect(true);
            } else {
                songListnew.get(i).setIsselect(false);
            }

        }
        if (isselect) {
            mAdapter.setCheckNum(songListnew.size());
        } else {
            mAdapter.setCheckNum(0);
        }

    }

    @Override
    public void click(int opt, LocalMusic item) {

    }
}

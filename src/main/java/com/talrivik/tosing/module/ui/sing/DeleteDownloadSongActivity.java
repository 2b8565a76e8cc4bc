/*
 * Lists downloaded songs whose files are all on disk and lets the user tick and delete them.
 * onCreate reads every download record from DownloadManager. getData keeps a record only if
 * getIsAllDownload() is 2 and its original, accompaniment, lrc and krc files all exist. Each kept
 * SongDetail is wrapped in a SongDetailDelect, which carries a selection flag. The adapter and the
 * check-all box share that wrapper list: selectAllAndNo sets every flag and the adapter's ticked
 * count, and delectTheSelect removes ticked rows from the database, the disk and the list.
 */
package com.talrivik.tosing.module.ui.sing;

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
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.music_download.SongDetailDelect;
import com.talrivik.tosing.module.ui.sing.adapter.DelectDownloadAdapter;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除本地作品
 */

public class DeleteDownloadSongActivity extends BaseActivity implements View
        .OnClickListener,
        AdapterCommonListener<LocalMusic> {
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView right_text;
    private ListView exportList;
    private CheckBox check_all;
    private DelectDownloadAdapter mAdapter;
    /**
     * Reused by getData as its filtered result; getData clears it only when the database returns
     * at least one record.
     */
    List<SongDetail> songList = new ArrayList<>();
    private DownloadManager dao;
    /**
     * Scratch fields that getData overwrites on each loop pass; delectTheSelect uses its own
     * locals with the same names.
     */
    File lrcFile;
    File krcFile;
    File ycFile;
    File bzFile;
    SongDetail songDatail;
    String songName;
    String singerName;
    String musicType;
    /**
     * Directory prefixes ending in a separator; a song's files are named singer-song plus an
     * extension inside them, e.g. mp3Dir + "A-B.mp3" for singer A and song B.
     */
    String mp3Dir = MyFileUtil.DIR_MP3.toString() + File.separator;
    String mp4Dir = MyFileUtil.DIR_VEDIO.toString() + File.separator;
    String accDir = MyFileUtil.DIR_ACCOMPANY.toString() + File.separator;
    String lrcDir = MyFileUtil.DIR_LRC.toString() + File.separator;
    String krcDir = MyFileUtil.DIR_KRC.toString() + File.separator;
    private List<SongDetail> dataList;
    /**
     * One wrapper per kept song, in getData order; the adapter is given this list, so a row
     * position is an index here.
     */
    ArrayList<SongDetailDelect> songListnew;

    @Override
    public void handMsg(Message msg) {

    }

    /**
     * The query and filtering must finish before initView, because initView hands songListnew to
     * the adapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localmusic_export);

        //数据库实例
        dao = DownloadManager.getDownloadManager(this);
        getIntent();
        songList = getData();

        // Wraps each kept song so it can carry a tick flag; when the result is empty the list
        // stays empty.
        songListnew = new ArrayList<>();
        if (songList != null && songList.size() > 0) {
            for (int i = 0; i < songList.size(); i++) {
                SongDetailDelect item = new SongDetailDelect();
                item.setmListBean(songList.get(i));
                songListnew.add(item);
            }
        }

        initView();
    }

    private void initData() {

    }

    /**
     * 查询已下载成功的歌
     *
     * @return List<SongDetail>
     */
    private List<SongDetail> getData() {
        dataList = dao.queryAllDownload();

        if (dataList.size() > 0) {
            songList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                songDatail = dataList.get(i);
                songName = songDatail.getSongName();
                singerName = songDatail.getSingerName();
                musicType = songDatail.getType();
                // Only the value 2 counts; any other value drops the record even if all its files
                // exist.
                int isAll = songDatail.getIsAllDownload();
                //队歌曲实体类中的歌名为null的作出异常处理
                if (songName == null || singerName == null) {

                } else {
                    //根据音乐类型获取需要查询的音乐是mp3还是mp4.
                    if ("video".equals(musicType)) {
                        // Video songs use .mp4 in both mp4Dir and accDir, audio songs use .mp3 in
                        // mp3Dir and accDir, and the lyrics are .lrc and .krc for either type;
                        // e.g. audio, singer X, song Y gives mp3Dir + "X-Y.mp3", accDir +
                        // "X-Y.mp3", lrcDir + "X-Y.lrc" and krcDir + "X-Y.krc".
                        ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                        bzFile = new File(accDir + singerName + "-" + songName + ".mp4");
                    } else if ("audio".equals(musicType)) {
                        ycFile = new File(mp3Dir + singerName + "-" + songName + ".mp3");
                        bzFile = new File(accDir + singerName + "-" + songName + ".mp3");
                    }
                    lrcFile = new File(lrcDir + singerName + "-" + songName + ".lrc");
                    krcFile = new File(krcDir + singerName + "-" + songName + ".krc");

                    //根据歌词，伴奏，原唱去查询哪些歌是下载成功的，文件要存在，不存在则此歌要跳出
                    if (isAll == 2 && ycFile.exists() && bzFile.exists() && lrcFile.exists() && krcFile.exists()) {
                        songList.add(songDatail);
                    }
                }
            }
        }
        // Returns the field itself, so onCreate's assignment to songList leaves it pointing at the
        // same list.
        return songList;
    }

    private void initView() {

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        exportList = (ListView) findViewById(R.id.lv_localmusic_export);
        check_all = (CheckBox) findViewById(R.id.bt_check_all);

        //设置适配
        mAdapter = new DelectDownloadAdapter(this);
        exportList.setAdapter(mAdapter);
        // setDataList is called again after each removal in delectTheSelect.
        mAdapter.setDataList(songListnew);

        // The check box, back button, delete text and right image all route to onClick; bt_right
        // has no matching case there.
        check_all.setOnClickListener(this);

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        //设置顶部导航
        top_text.setText("删除下载歌曲");
        right_text.setVisibility(View.VISIBLE);
        right_text.setText("删除");

        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            //全选
            case R.id.bt_check_all:
                // A CheckBox has already toggled when its click listener runs. So checked means
                // tick every row and relabel the box as cancel, and unchecked means clear every
                // row.
                if (check_all.isChecked()) {
                    selectAllAndNo(true);
                    check_all.setText("取消");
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

            //删除下载作品
            case R.id.back_next_left:
                //判断是否有选中的作品
                if (mAdapter.getCheckNum() > 0) {
                    delectTheSelect();
                } else {
                    toast("请选择需要删除的作品。");
                }
                break;
        }
    }

    /**
     * Walks songListnew from the end so that remove(i) does not shift the indices still to be
     * visited; e.g. with rows 0 to 3 and rows 1 and 3 ticked, row 3 is removed first and row 1 is
     * still at index 1.
     */
    public void delectTheSelect() {
        DownloadManager dao = DownloadManager.getDownloadManager(this);
        for (int i = songListnew.size() - 1; i >= 0; i--) {
            if (songListnew.get(i).isselect()) {
                File ycFile = null;
                File bzFile = null;

                //判断歌曲格式类型
                if ("video".equals(songListnew.get(i).getmListBean().getType())) {
                    ycFile = new File(mp4Dir + songListnew.get(i).getmListBean().getSingerName() + "-" + songListnew.get(i).getmListBean().getSongName() + ".mp4");
                    bzFile = new File(accDir + songListnew.get(i).getmListBean().getSingerName() + "-" + songListnew.get(i).getmListBean().getSongName() + ".mp4");
                } else if ("audio".equals(songListnew.get(i).getmListBean().getType())) {
                    ycFile = new File(mp3Dir + songListnew.get(i).getmListBean().getSingerName() + "-" + songListnew.get(i).getmListBean().getSongName() + ".mp3");
                    bzFile = new File(accDir + songListnew.get(i).getmListBean().getSingerName() + "-" + songListnew.get(i).getmListBean().getSongName() + ".mp3");
                }
                File lrcFile = new File(lrcDir + songListnew.get(i).getmListBean().getSingerName() + "-" + songListnew.get(i).getmListBean().getSongName() + ".lrc");
                File krcFile = new File(krcDir + songListnew.get(i).getmListBean().getSingerName() + "-" + songListnew.get(i).getmListBean().getSongName() + ".krc");


                LogUtils.sysout("选择了" + songListnew.get(i).getmListBean().getSingerName() + "的" + songListnew.get(i).getmListBean().getSongName());
                //数据库删除下载
                dao.deleteLocalSong(songListnew.get(i).getmListBean().getSongId(), songListnew.get(i).getmListBean().getType());

                FileUtil.delectFile(ycFile);//删除原唱
                FileUtil.delectFile(bzFile);//删除伴奏
                FileUtil.delectFile(lrcFile);//删除歌词
                FileUtil.delectFile(krcFile);//删除歌词

                // The row is removed and the adapter refreshed inside the loop, once for each
                // deleted song.
                songListnew.remove(i);
                mAdapter.setDataList(songListnew);
                mAdapter.notifyDataSetChanged();
            }
        }

        // Shown once after the loop; it is reached only when at least one row was ticked.
        toast("已成功删除选中的作品。");
    }

    /**
     * 全选和取消全选
     *
     * @param isselect 设置全选和取消全选
     */
    public void selectAllAndNo(boolean isselect) {
        // Sets every wrapper's flag to the argument; both branches amount to
        // setIsselect(isselect).
        for (int i = 0; i < songListnew.size(); i++) {
            if (isselect) {
                songListnew.get(i).setIsselect(true);
            } else {
                songListnew.get(i).setIsselect(false);
            }

        }

        // Keeps the adapter's count in step with the flags: the list size when all are ticked and
        // 0 otherwise, e.g. 5 rows gives setCheckNum(5).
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

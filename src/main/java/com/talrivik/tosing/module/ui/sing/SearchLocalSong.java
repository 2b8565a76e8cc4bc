/*
 * Searches the local download records by text. Each edit of the box, and the search button or
 * header text, runs search, which filters DownloadManager's records by name and by whether the
 * song's files exist under the MyFileUtil folders. The matches go to a DownloadSongAdapter, which
 * reports taps back through click. Option 1 turns the passed list into HotSong items and plays it
 * from the tapped row. Option 2 stores the song and asks for camera permission, and
 * permissionSuccess with code 2 then opens the video recorder with it.
 */
package com.talrivik.tosing.module.ui.sing;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.search.SongPageActivity;
import com.talrivik.tosing.module.ui.sing.adapter.DownloadSongAdapter;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索已下载的歌曲（已点歌曲页菜单“搜索”）：按歌名或歌手找下载完成、四个文件都在的歌。
 * 点封面去播放，点“练歌”到录像页（OpenCameraActivity）。
 */
public class SearchLocalSong extends BaseActivity implements View.OnClickListener, AdapterListListener<List<SongDetail>> {

    private CustomEditText content;
    private LinearLayout defaultLl;
    private DownloadSongAdapter adapter;
    private DownloadManager dao;
    private SongDetail songDetail;

    /**
     * Folder paths end with a separator, so a file path is the folder plus "singer-song" plus an
     * extension.
     */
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
        setContentView(R.layout.activity_search_download_song);
        dao = DownloadManager.getDownloadManager(this);

        content = (CustomEditText) findViewById(R.id.emoji_edit);
        defaultLl = (LinearLayout) findViewById(R.id.ll_no_data_show);
        TextView nextLeft = (TextView) findViewById(R.id.back_next_left);
        nextLeft.setText("搜索");
        // 已下载的歌只按文字搜索
        findViewById(R.id.imv_voice).setVisibility(View.GONE);
        ImageView back = (ImageView) findViewById(R.id.back_last);
        back.setOnClickListener(this);
        nextLeft.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        adapter = new DownloadSongAdapter(this);
        adapter.setListener(this);
        ((ListView) findViewById(R.id.xl_singer_list)).setAdapter(adapter);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty or only spaces clears the list and hides the no-data view
                // instead of searching; only a real search with no hits shows that view.
                if (s.toString().trim().length() > 0) {
                    search();
                } else {
                    adapter.setDataList(null);
                    defaultLl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 下载完成（isAllDownload 为 2）且原唱、伴奏、lrc、krc 都在的歌里，歌名或歌手含输入文字的
     */
    private void search() {
        String key = content.getText().toString().trim();
        List<SongDetail> found = new ArrayList<>();
        // The records are read again on every search, so results follow the current database and
        // files.
        for (SongDetail song : dao.queryAllDownload()) {
            String songName = song.getSongName();
            String singerName = song.getSingerName();
            // Records without a song or singer name, or not fully downloaded, are skipped before
            // any file check.
            if (songName == null || singerName == null || song.getIsAllDownload() != 2) {
                continue;
            }
            // A match is a case-sensitive substring of either name: key "love" matches song "love
            // story" but not "Love Story".
            if (!songName.contains(key) && !singerName.contains(key)) {
                continue;
            }
            // Example: singer A and song B of type video need A-B.mp4 in both the video and
            // accompaniment folders, plus A-B.lrc and A-B.krc.
            String base = singerName + "-" + songName;
            String ext = "video".equals(song.getType()) ? ".mp4" : ".mp3";
            File ycFile = new File(("video".equals(song.getType()) ? mp4Dir : mp3Dir) + base + ext);
            File bzFile = new File(accDir + base + ext);
            if (ycFile.exists() && bzFile.exists() && new File(lrcDir + base + ".lrc").exists()
                    && new File(krcDir + base + ".krc").exists()) {
                found.add(song);
            }
        }
        adapter.setDataList(found);
        defaultLl.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.btn_search:
            case R.id.back_next_left:
                // The buttons toast on empty text; for non-empty text the watcher has already
                // searched, and this searches again.
                if (content.getText().toString().trim().length() == 0) {
                    toast("请输入搜索字段");
                } else {
                    search();
                }
                break;
        }
    }

    @Override
    public void click(int opt, int position, List<SongDetail> item) {
        switch (opt) {
            case 1://播放
                // Each SongDetail is copied field by field into a HotSong in the same order, so
                // position still points at the tapped song in the list passed to playSongs.
                List<HotSong> songList = new ArrayList<>();
                for (SongDetail song : item) {
                    HotSong hotSong = new HotSong();
                    hotSong.setId(song.getSongId());
                    hotSong.setType(song.getType());
                    hotSong.setName(song.getSongName());
                    hotSong.setSingerName(song.getSingerName());
                    hotSong.setSize(song.getSize());
                    hotSong.setImgAlbumUrl(song.getImgAlbumUrl());
                    hotSong.setImgHead(song.getImgHead());
                    songList.add(hotSong);
                }
                SongPageActivity.playSongs(this, songList, position);
                break;
            case 2://练歌
                // Kept in a field because the permission result arrives later in
                // permissionSuccess, which reads it.
                songDetail = item.get(position);
                // Only camera permission is asked here; the recording page asks for camera, audio
                // and storage again before it starts a take.
                requestPermission(new String[]{Manifest.permission.CAMERA}, 2);
                break;
        }
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == 2) {
            Intent intent = new Intent(this, OpenCameraActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("songDetail", songDetail);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}

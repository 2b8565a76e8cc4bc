/*
 * Saves a practice take as a local work. onCreate reads the take path, song details, audio or
 * video kind and time range from the launching Intent into fields, shows the song name and take
 * length, and pre-fills the title. save() then checks the title and the file, copies the recording
 * into the works directory under a new name, and records it with ComposeManager. Discard only
 * closes the screen.
 */
package com.talrivik.tosing.module.ui.practicesinging;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.FileUtil;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存练歌录音：给作品起名后存入“我的作品”（ComposeManager），录音文件复制到作品目录。
 * Extras: "recordUrl" (the take), "songDetail" (SongDetail), "recordType" ("audio"/"video"),
 * "startReordTime" and "endReordTime" (ms into the song); PracticeSingingActivity sends
 * "recordUrl" with an int "musicType" (0 audio, 1 video) instead.
 */
public class SavePracticeActivity extends BaseActivity {

    private String recordUrl;
    private SongDetail songDetail;
    /**
     * Set once in onCreate and stored by save() as compose type "0" for audio or "1" for video.
     */
    private boolean isAudio;
    /**
     * Millisecond offsets into the song; each defaults to 0 when its extra is absent, so the shown
     * length can be 0.
     */
    private int startTime;
    private int endTime;
    private EditText nameEdit;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_practice_work);
        recordUrl = getIntent().getStringExtra("recordUrl");
        songDetail = (SongDetail) getIntent().getSerializableExtra("songDetail");
        String recordType = getIntent().getStringExtra("recordType");
        // A present recordType wins, and any value other than "audio" (such as "video") means
        // video. Without recordType, a musicType of 0 or no musicType at all means audio.
        isAudio = recordType != null ? "audio".equals(recordType) : getIntent().getIntExtra("musicType", 0) == 0;
        startTime = getIntent().getIntExtra("startReordTime", 0);
        endTime = getIntent().getIntExtra("endReordTime", 0);

        // With no songDetail the title starts empty, so the user must type one before save()
        // accepts it.
        String songName = songDetail == null ? "" : songDetail.getSongName();
        ((TextView) findViewById(R.id.save_work_song)).setText(songName);
        ((TextView) findViewById(R.id.save_work_time)).setText(TimeUtil.mill2mmss(endTime - startTime));
        nameEdit = (EditText) findViewById(R.id.save_work_name);
        nameEdit.setText(songName);
        findViewById(R.id.save_work_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.save_work_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs the checks before any file or database work, so a rejected save leaves nothing behind.
     */
    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast("请输入作品名称");
            return;
        }
        if (recordUrl == null || !new File(recordUrl).exists()) {
            toast("录音文件不存在");
            return;
        }
        // Second-precision stamp used in both the file name and the compose id. Two saves with the
        // same title in one second produce the same name and id.
        String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        // The extension is taken from the last '.' of the source path, dot included. For example,
        // title "Song", stamp S and "/x/take.m4a" give "Song" + S + ".m4a".
        String fileName = name + datetime + recordUrl.substring(recordUrl.lastIndexOf('.'));
        try {
            FileUtil.copyFile(recordUrl, MyFileUtil.DIR_WORK.getPath(), fileName);
        } catch (IOException e) {
            toast("保存失败");
            return;
        }
        LocalCompose compose = new LocalCompose();
        compose.setCompose_id(datetime);
        compose.setCompose_name(name);
        compose.setCompose_type(isAudio ? "0" : "1");
        compose.setCompose_file(new File(MyFileUtil.DIR_WORK, fileName).getPath());
        compose.setCompose_begin(startTime + "");
        // Stores the duration, not the end offset: a start of 30000 and an end of 90000 give begin
        // "30000" and finish "60000".
        compose.setCompose_finish((endTime - startTime) + "");
        compose.setCompose_remark("友友们，快来听我新唱的《" + (songDetail == null ? name : songDetail.getSongName()) + "》吧！");
        compose.setCompose_delete("0");
        compose.setCompose_MuxerTask("0");
        compose.setCreateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        compose.setRecordUrl(recordUrl);
        // The song id, album image and accompaniment path are set only when song details came in.
        if (songDetail != null) {
            compose.setSongId(songDetail.getSongId());
            compose.setCompose_image(songDetail.getImgAlbumUrl());
            compose.setBzUrl(songDetail.getAccPath());
        }
        ComposeManager.getComposeManager(this).insertCompose(compose);
        toast("已保存到我的作品");
        finish();
    }
}

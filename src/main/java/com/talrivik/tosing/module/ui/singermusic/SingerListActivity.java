/*
 * Shows one singer's songs, paged through SongPageActivity. The singer comes from the "singerName"
 * extra and is used both as the title and as the filter for each page request.
 */
package com.talrivik.tosing.module.ui.singermusic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.search.SongPageActivity;
import com.talrivik.tosing.module.ui.search.net.SongListNet;

import okhttp3.Callback;

/**
 * 一位歌手的歌（extra "singerName"），上拉加载下一页。
 */
public class SingerListActivity extends SongPageActivity {

    private String singerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        // Read before loadFirstPage because requestPage passes it to api_SingerSongs; a missing
        // extra is passed along as null.
        singerName = getIntent().getStringExtra("singerName");
        ((TextView) findViewById(R.id.center_text)).setText(singerName);
        findViewById(R.id.back_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        initSongList();
        loadFirstPage();
    }

    @Override
    protected void requestPage(String page, Callback callback) {
        SongListNet.api_SingerSongs(singerName, page, callback);
    }
}

/*
 * Shows the chart as a paged song list from SongPageActivity, fetched through the hot-song
 * endpoint, with rank numbers turned on in the adapter.
 */
package com.talrivik.tosing.module.ui.topmusic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.search.SongPageActivity;
import com.talrivik.tosing.module.ui.sing.net.HomeSingNet;

import okhttp3.Callback;

/**
 * 排行榜：按播放次数排的歌曲（热门歌曲接口），行首是名次，上拉加载下一页。
 */
public class TopIndexActivity extends SongPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        ((TextView) findViewById(R.id.center_text)).setText(R.string.ss_top_title);
        findViewById(R.id.back_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        initSongList();
        // Ranks are switched on after initSongList and before loadFirstPage, so the first page is
        // already bound with them.
        mAdapter.setShowRank(true);
        loadFirstPage();
    }

    @Override
    protected void requestPage(String page, Callback callback) {
        HomeSingNet.api_Home_Hot_Song(page, callback);
    }
}

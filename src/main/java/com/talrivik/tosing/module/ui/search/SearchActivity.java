/*
 * Song search built on SongPageActivity's paging. The search button stores the trimmed query in
 * key and calls loadFirstPage. requestPage answers each page request with a SongListNet search for
 * the current key.
 */
package com.talrivik.tosing.module.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.search.net.SongListNet;

import okhttp3.Callback;

/**
 * 搜索歌曲：按歌名或歌手搜索，结果分页显示，点一首歌去播放。
 */
public class SearchActivity extends SongPageActivity implements View.OnClickListener {

    private EditText searchEt;
    /**
     * Null until the first accepted search. Later pages use this stored key even if the input
     * field has since changed.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_song);
        searchEt = (EditText) findViewById(R.id.search_et);
        findViewById(R.id.back_last).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        initSongList();
    }

    @Override
    protected void requestPage(String page, Callback callback) {
        SongListNet.api_SearchSong(key, page, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.search_tv:
                String input = searchEt.getText().toString().trim();
                // Blank or whitespace-only input only shows a toast; key and the list stay as they
                // were.
                if (input.length() == 0) {
                    toast("请输入搜索内容");
                } else {
                    key = input;
                    loadFirstPage();
                }
                break;
        }
    }
}

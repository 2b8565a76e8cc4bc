/*
 * Shows the play history as a song list. onResume rebuilds songList from HistoryDBManager in
 * queryAll order, refreshes the adapter and switches between the empty text and the edit button. A
 * row tap passes the whole list and the position to SongPageActivity.playSongs. The edit button
 * sends three index-aligned lists (ids, names, singer names) to EditPlayedActivity. songList is
 * the same instance the adapter reads, so it is refilled in place.
 */
package com.talrivik.tosing.module.ui.recently;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.talrivik.tosing.module.ui.recently.db.PlayedHistory;
import com.talrivik.tosing.module.ui.search.SongPageActivity;
import com.talrivik.tosing.module.ui.search.adapter.SongListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近播放：播放记录（最近的在前），点一首歌去播放；“批量编辑”到 EditPlayedActivity，
 * 带上与列表同序的 ids、names、singerNames。回到本页时重新读记录。
 */
public class RecentlyIndexActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView emptyTv;
    private TextView editTv;
    /**
     * Never reassign this field. The adapter keeps this exact list, and a new list would not be
     * shown.
     */
    private List<HotSong> songList = new ArrayList<>();
    private SongListAdapter mAdapter;

    @Override
    public void handMsg(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_index);
        ((TextView) findViewById(R.id.center_text)).setText(R.string.ss_recently_title);
        editTv = (TextView) findViewById(R.id.back_next_left);
        listView = (ListView) findViewById(R.id.recently_lv);
        emptyTv = (TextView) findViewById(R.id.song_empty);
        findViewById(R.id.back_last).setOnClickListener(this);
        editTv.setOnClickListener(this);
        mAdapter = new SongListAdapter(this, songList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match songList indexes, so the tapped song is
                // songList.get(position) and the rest form the play queue.
                SongPageActivity.playSongs(RecentlyIndexActivity.this, songList, position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up history changes made while another screen was in
        // front.
        songList.clear();
        // getHistoryManager returns null until init has run, so this loop relies on init having
        // been called first.
        for (PlayedHistory history : HistoryDBManager.getHistoryManager().queryAll()) {
            HotSong song = new HotSong();
            song.setId(history.getSongId());
            // The stored musicType becomes the song type. The play count and path are not carried
            // into HotSong.
            song.setType(history.getMusicType());
            song.setName(history.getSongName());
            song.setSingerName(history.getSingerName());
            song.setImgAlbumUrl(history.getImgAlbumUrl());
            song.setImgHead(history.getImgHead());
            song.setSize(history.getSize());
            songList.add(song);
        }
        mAdapter.notifyDataSetChanged();
        emptyTv.setVisibility(songList.isEmpty() ? View.VISIBLE : View.GONE);
        // The edit button is hidden on an empty history, so the edit screen can only open with at
        // least one song.
        editTv.setVisibility(songList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                // Entry i of ids, names and singerNames describes the same song, in the displayed
                // order.
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> singerNames = new ArrayList<>();
                for (HotSong song : songList) {
                    ids.add(song.getId());
                    names.add(song.getName());
                    singerNames.add(song.getSingerName());
                }
                Intent intent = new Intent(this, EditPlayedActivity.class);
                intent.putStringArrayListExtra("ids", ids);
                intent.putStringArrayListExtra("names", names);
                intent.putStringArrayListExtra("singerNames", singerNames);
                startActivity(intent);
                break;
        }
    }
}

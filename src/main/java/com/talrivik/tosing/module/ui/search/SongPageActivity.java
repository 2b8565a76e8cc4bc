/*
 * Drives a paged song list on top of the subclass's requestPage. loadFirstPage bumps a load
 * counter and asks for page 1, and the pull-up listener asks for page + 1. Each OkHttp callback
 * parses the reply off the main thread and posts MSG_PAGE or MSG_FAIL to the base activity's
 * handler. handMsg then updates page, isLast and songList on the UI thread, where the adapter
 * reads the same list. initSongList must run before any load, because handMsg uses the adapter,
 * empty view and refresh layout it looks up.
 */
package com.talrivik.tosing.module.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.search.adapter.SongListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 分页的歌曲列表页（搜索、排行、分类、歌手的歌）：第一页替换列表，上拉加载下一页，
 * 最后一页之后提示“没有更多数据了”；点一首歌到播放页，从这一首开始播放整个列表。
 * 子类的布局里有 song_refresh、song_lv、song_empty，setContentView 之后调用 initSongList。
 */
public abstract class SongPageActivity extends BaseActivity {

    /**
     * MSG_PAGE carries the page number in arg1, 1 in arg2 for the last page, and the parsed songs
     * in obj.
     */
    private static final int MSG_PAGE = 1001;
    private static final int MSG_FAIL = 1002;

    protected ListView listView;
    protected TwinklingRefreshLayout refreshLayout;
    protected TextView emptyTv;
    protected SongListAdapter mAdapter;
    /**
     * Shared by reference with mAdapter and the item click listener, so it is changed only in
     * handMsg on the UI thread, followed by notifyDataSetChanged.
     */
    protected List<HotSong> songList = new ArrayList<>();

    /**
     * Set only from a delivered MSG_PAGE, so after a failed load-more the next pull-up asks for
     * the same page + 1 again.
     */
    private int page = 1;
    private boolean isLast;
    /**
     * 第几次从第一页加载；换了搜索词或分类以后，之前还没回来的页不再显示
     */
    private int loads;

    /**
     * 请求第 page 页（"1", "2", ...）
     */
    protected abstract void requestPage(String page, Callback callback);

    protected void initSongList() {
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.song_refresh);
        listView = (ListView) findViewById(R.id.song_lv);
        emptyTv = (TextView) findViewById(R.id.song_empty);
        mAdapter = new SongListAdapter(this, songList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playSongs(SongPageActivity.this, songList, position);
            }
        });
        // Pull-down refresh is off; a reload from page 1 goes through loadFirstPage, and the
        // layout is used only for pull-up load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                // No request is sent after the last page, but finishLoadmore is still needed so
                // the footer stops spinning.
                if (isLast) {
                    toast("没有更多数据了");
                    layout.finishLoadmore();
                } else {
                    loadPage(page + 1);
                }
            }
        });
    }

    /**
     * 从第一页重新加载
     */
    protected void loadFirstPage() {
        isLast = false;
        loads++;
        // page is not reset here; it becomes 1 when this reply reaches handMsg, which also clears
        // the old list.
        loadPage(1);
    }

    private void loadPage(final int wanted) {
        // Captures the load number at request time, so onResponse can tell whether a newer
        // loadFirstPage has started since.
        final int load = loads;
        requestPage(String.valueOf(wanted), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                if (load != loads) {
                    return;
                }
                // A non-zero retCode in the reply envelope is handled the same way as a network
                // error.
                if (JsonParserFirst.getRetCode(data) != 0) {
                    handler.sendEmptyMessage(MSG_FAIL);
                    return;
                }
                try {
                    JSONObject jsonData = new JSONObject(data).getJSONObject("data");
                    // Example: a reply for page 3 with last true posts MSG_PAGE with arg1 3 and
                    // arg2 1; handMsg sets page to 3 and isLast, and the next pull-up only toasts.
                    Message msg = handler.obtainMessage(MSG_PAGE, wanted, jsonData.getBoolean("last") ? 1 : 0,
                            HotSong.arrayHotSongFromData(jsonData.getJSONArray("results").toString()));
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAIL);
                }
            }
        });
    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case MSG_PAGE:
                page = msg.arg1;
                isLast = msg.arg2 == 1;
                // Page 1 replaces the list instead of appending, which drops results left from a
                // previous query.
                if (page == 1) {
                    songList.clear();
                }
                @SuppressWarnings("unchecked")
                List<HotSong> results = (List<HotSong>) msg.obj;
                if (results != null) {
                    songList.addAll(results);
                }
                mAdapter.notifyDataSetChanged();
                // The empty view depends on the whole list, so it appears only when page 1 came
                // back with no songs.
                emptyTv.setVisibility(songList.isEmpty() ? View.VISIBLE : View.GONE);
                refreshLayout.finishLoadmore();
                break;
            case MSG_FAIL:
                toast("网络异常，请稍后再试");
                // On failure, page, isLast and songList stay as they were.
                refreshLayout.finishLoadmore();
                break;
        }
    }

    /**
     * 到播放页，从 position 这一首开始播放 songs
     */
    public static void playSongs(Activity activity, List<HotSong> songs, int position) {
        Intent intent = new Intent(activity, MusicPlayActivity.class);
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, which the List parameter type does not promise.
        bundle.putSerializable("songList", new ArrayList<>(songs));
        intent.putExtras(bundle);
        // position indexes the same list, so playback starts at the tapped song.
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}

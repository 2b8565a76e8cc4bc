/*
 * Shows the download queue kept in DownloadAllService and forwards that service's progress, finish
 * and error updates into the row adapter. An adapter is created only when the queue is non-empty
 * at initData. Until then the three update methods return at once. Row actions arrive in one
 * listener: 1 opens the player on the queue, 2 removes a waiting item from both the adapter and
 * the service, and 3 sets the global stop flag, at most once per 500 ms.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.music_download.ParameterBean;
import com.talrivik.tosing.module.ui.music_download.downloadservice.DownloadAllService;
import com.talrivik.tosing.module.ui.sing.adapter.DownloadingAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentDownloading extends BaseFragment {
    private ListView listView;
    private TextView defaultTv;
    /**
     * Refers to the service's bean list as returned by getBeanList; it is not rebuilt here.
     */
    private List<ParameterBean> dataList;
    /**
     * Stays null while the queue was empty at initData, and the update methods below test for
     * that.
     */
    DownloadingAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    protected void initViews() {
        listView = (ListView) root.findViewById(R.id.downloading_lv);
        defaultTv = (TextView) root.findViewById(R.id.fragment_works_default);
    }


    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void initData() {
        // Reads the queue once per initData call; later changes reach the rows only through the
        // update methods.
        dataList = DownloadAllService.getBeanList();


        if (dataList != null && dataList.size() > 0) {
            adapter = new DownloadingAdapter(getActivity());
            listView.setAdapter(adapter);
            adapter.setDataList(dataList);
            // The item argument is the adapter's list. It is converted before the switch because
            // both case 1 and case 2 use the converted data.
            adapter.setListener(new AdapterListListener<List<ParameterBean>>() {
                @Override
                public void click(int opt, int position, List<ParameterBean> item) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> types = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<String> singerNames = new ArrayList<>();
                    List<HotSong> songList = new ArrayList<>();
                    // The parallel lists share indexes with item, so ids.get(position) and
                    // types.get(position) describe the clicked row.
                    for (int i = 0; i < item.size(); i++) {
                        HotSong hotSong = new HotSong();
                        String id = item.get(i).getSongId();
                        String type = item.get(i).getMusciType();
                        String name = item.get(i).getSongName();
                        String singerName = item.get(i).getSingerName();
                        String imgCover = item.get(i).getImgCover();

                        ids.add(id);
                        types.add(type);
                        names.add(name);
                        singerNames.add(singerName);

                        hotSong.setId(id);
                        hotSong.setType(type);
                        hotSong.setName(name);
                        hotSong.setSingerName(singerName);
                        hotSong.setImgAlbumUrl(imgCover);
                        songList.add(hotSong);
                    }

                    switch (opt) {
                        case 1:
                            Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("songList", (Serializable) songList);
                            intent.putExtra("position", position);
                            startActivity(intent);
                            break;
                        case 2:

                            // Guards the index so a position past the end of the list is ignored
                            // instead of failing in get().
                            if (ids.size() > position) {
                                if(adapter!=null){
                                    // Updates the row first, then drops the queued task from the
                                    // service using the same id and type pair.
                                    adapter.cancelWaiting(position,ids.get(position), types.get(position));
                                }
                                DownloadAllService.removeWaitingDownload(ids.get(position), types.get(position));
                            }
                            break;
                        case 3:
                            // Debounces the stop request. With clicks at 1000 ms and 1300 ms, the
                            // second is ignored because only 300 ms passed. lastClickTime changes
                            // only when a click is accepted.
                            if (System.currentTimeMillis() - lastClickTime > 500) {
                                lastClickTime = System.currentTimeMillis();
                                // Sets a shared flag on BaseApplication; this fragment does not
                                // clear it.
                                BaseApplication.isStop = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // An empty queue hides the list and shows the placeholder text.
            listView.setVisibility(View.GONE);
            defaultTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time of the last accepted stop click, in milliseconds; 0 lets the first click through.
     */
    long lastClickTime = 0;

    @Override
    public void handMsg(Message msg) {

    }

    /**
     * Passes the row position together with the id and type, so the adapter has both to identify
     * the row.
     */
    public void setDownloadProgress(int position, int percent, String downloadSongId, String downloadMusicType) {
        if (adapter == null) return;

        adapter.setDownloadProgress(position, percent, downloadSongId, downloadMusicType);

    }

    /**
     * 下载完毕
     *
     */
    public void setFinishImg(int position, String downloadSongId, String downloadMusicType) {

        // Ignored when no adapter was created because the queue was empty.
        if (adapter == null) return;
        adapter.setFinishImg(position, downloadSongId, downloadMusicType);

    }

    /**
     * 下载出错
     *
     * @param position 数组下标
     */
    public void setOnError(int position, String downloadSongId, String downloadMusicType) {
        // Ignored, like the other updates, when there is no adapter.
        if (adapter == null) return;
        adapter.setOnError(position, downloadSongId, downloadMusicType);
    }
}

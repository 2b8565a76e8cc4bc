/*
 * Builds the list of fully downloaded audio songs from the DownloadManager records. It keeps a
 * record only when its download flag is 2 and its song, accompaniment, LRC and KRC files all exist
 * on disk. It shows ten at first and reveals up to ten more on each load-more. initData runs again
 * from onResume, so the disk is rescanned and a new adapter is created on every resume. Row clicks
 * come back through click(): type 1 opens the player with the shown list, and type 2 stores the
 * chosen song and asks for camera permission. permissionSuccess then opens the camera screen with
 * that song.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.music_download.DownloadManager;
import com.talrivik.tosing.module.ui.music_download.SongDetail;
import com.talrivik.tosing.module.ui.sing.OpenCameraActivity;
import com.talrivik.tosing.module.ui.sing.adapter.DownloadSongAdapter;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's listener, so row actions arrive in click() with the adapter's
 * list as the item.
 */
public class FragmentDownloaded extends BaseFragment implements AdapterListListener<List<SongDetail>> {
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private TextView defaultTv;
    private List<SongDetail> dataList;
    /**
     * Holds the full filtered result; the paging code cuts its displayed prefix from it.
     */
    private List<SongDetail> existDataList=new ArrayList<SongDetail>();
    private DownloadSongAdapter adapter;
    private DownloadManager dao;
    /**
     * Scratch record, overwritten by the scan loop in initData and by setFinishImg.
     */
    SongDetail songDatail;
    File ycFile,bzFile,lrcFile,krcFile;
    String songName,singerName,musicType;
    /**
     * Each prefix ends in a separator, so "singer-song.ext" can be appended directly to form a
     * file path.
     */
    String mp3Dir=MyFileUtil.DIR_MP3.toString()+File.separator,
            mp4Dir=MyFileUtil.DIR_VEDIO.toString()+File.separator,
            accDir=MyFileUtil.DIR_ACCOMPANY.toString()+File.separator,
            lrcDir=MyFileUtil.DIR_LRC.toString()+File.separator,
            krcDir=MyFileUtil.DIR_KRC.toString()+File.separator;
    /**
     * size is the filtered total, and leftSize is how many of those are not yet shown.
     */
    int size,leftSize;
    /**
     * Carries the song chosen in click() case 2 across the permission request to
     * permissionSuccess.
     */
    private SongDetail songDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void initViews() {
        // The manager is fetched only once and reused on later initViews calls.
        if(dao==null) dao = DownloadManager.getDownloadManager(getActivity());

        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.download_refreshLayout);
        listView = (ListView) root.findViewById(R.id.download_lv);
        defaultTv = (TextView) root.findViewById(R.id.fragment_works_default);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        /**
         *上拉加载更多
         */
        refreshLayout.setEnableRefresh(false);
        // Pull-to-refresh is disabled just above, so only the load-more callback does work.
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // After a 2 second delay, shows up to ten more rows. With 25 songs, initData shows
                // 10 and leftSize is 15. The first load-more makes leftSize 5 and shows 20, the
                // second makes it 0 and shows 25, and the third shows the "no more data" toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (leftSize > 0) {
                            if (leftSize > 10) {
                                leftSize -= 10;
                            } else {
                                leftSize = 0;
                            }
                            size=existDataList.size();
                            // The shown list is always a prefix of existDataList, and its length
                            // is the total minus what is still hidden.
                            List<SongDetail> list = existDataList.subList(0, size - leftSize);

                            adapter.setDataList(list);
                        } else {
                            toast("没有更多数据了");
                        }
                        //停止加载
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);

            }
        });
    }

    @Override
    protected void initData() {

        // Reads every download record. Filtering against the files on disk happens in the loop
        // below.
        dataList = dao.queryAllDownload();
        adapter = new DownloadSongAdapter(getActivity());

        listView.setAdapter(adapter);
        adapter.setListener(FragmentDownloaded.this);

        if (dataList.size() > 0) {
            // Cleared because initData runs on every resume and would otherwise add the same songs
            // again.
            existDataList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                songDatail = dataList.get(i);
                songName = songDatail.getSongName();
                singerName = songDatail.getSingerName();
                musicType = songDatail.getType();
                // Video entries are skipped here, so only the audio branch below builds file
                // paths.
                if ("video".equals(musicType)) continue;
                int isAll = songDatail.getIsAllDownload();
                // Both names are part of every file path, so records missing either one are
                // skipped.
                if (songName == null || singerName == null) continue;

                if ("video".equals(musicType)) {
                    ycFile = new File(mp4Dir + singerName + "-" + songName + ".mp4");
                    bzFile = new File(accDir +singerName + "-" + songName + ".mp4");
                } else   if ("audio".equals(musicType)) {
                    ycFile = new File(mp3Dir+ singerName + "-" + songName + ".mp3");
                    bzFile = new File(accDir +singerName + "-" + songName + ".mp3");
                }
                lrcFile=new File(lrcDir + singerName + "-" + songName + ".lrc");
                krcFile=new File(krcDir + singerName + "-" + songName + ".krc");

                 // A record is kept only if its flag is 2 and all four files exist. For example, a
                 // song whose .krc file was deleted is left out even though the database marks it
                 // as complete.
                 if(isAll==2&&ycFile.exists() && bzFile.exists()&&lrcFile.exists()&&krcFile.exists()) {
                    existDataList.add(songDatail);
                }
            }
            size=existDataList.size();
            if (size>0){
                refreshLayout.setVisibility(View.VISIBLE);
                defaultTv.setVisibility(View.GONE);
                // With more than ten songs, the first ten are shown and the rest are held back for
                // load-more. For example, with 14 songs leftSize is 4 and the list is subList(0,
                // 10).
                if (size > 10) {
                    leftSize = size - 10;
                    listView.setAdapter(adapter);
                    adapter.setListener(this);
                    List<SongDetail> list = existDataList.subList(0, size - leftSize);

                    adapter.setDataList(list);
                } else {
                    listView.setAdapter(adapter);
                    adapter.setListener(FragmentDownloaded.this);
                    // Ten or fewer songs are shown at once, and leftSize 0 makes load-more show
                    // the no-more-data toast.
                    adapter.setDataList(existDataList);
                    leftSize = 0;
                }
            }else{
                // Shows the empty-state text when records exist but none passed the file checks.
                refreshLayout.setVisibility(View.GONE);
                defaultTv.setVisibility(View.VISIBLE);
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            defaultTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignores null or empty input. initData replaces dataList from the database whenever it runs.
     */
    public void setDataList(List<SongDetail> list) {
        if (list != null && list.size() > 0) {
            dataList = list;
        }

    }

    /**
     * Returns the adapter's current list, which is the shown page rather than every filtered song.
     */
    public ArrayList<SongDetail> getExistDataList(){

        return (ArrayList<SongDetail>) adapter.getDataList();
    }

    /**
     * Case 1 copies each SongDetail into a HotSong and starts the player at the clicked position.
     * Case 2 looks the song up again and requests the camera permission with code 2, and the
     * result arrives in permissionSuccess.
     */
    @Override
    public void click(int opt, int position, List<SongDetail> item) {
        Bundle bundle = new Bundle();
        List<HotSong> songList = new ArrayList<>();
        switch (opt) {
            case 1:
                for (int i = 0; i < item.size(); i++) {
                    HotSong hotSong = new HotSong();
                    String id = item.get(i).getSongId();
                    String type = item.get(i).getType();
                    String name = item.get(i).getSongName();
                    String singerName = item.get(i).getSingerName();
                    String imgCover = item.get(i).getImgAlbumUrl();

                    String imgHead = item.get(i).getImgHead();
                    String size = item.get(i).getSize();

                    hotSong.setId(id);
                    hotSong.setType(type);
                    hotSong.setName(name);
                    hotSong.setSingerName(singerName);
                    hotSong.setSize(size);
                    hotSong.setImgAlbumUrl(imgCover);
                    hotSong.setImgHead(imgHead);

                    songList.add(hotSong);
                }

                Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("songList", (Serializable) songList);
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case 2:
                try {
                    // If the lookup or the index throws, the trace is printed and no permission
                    // request is made, so the camera screen does not open.
                    songDetail=dao.selectSong(item.get(position).getSongId(),item.get(position).getType());
                    requestPermission(new String[]{Manifest.permission.CAMERA},2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void permissionSuccess(int request_code_permission) {
        super.permissionSuccess(request_code_permission);
        switch (request_code_permission) {
            // Code 2 matches the request made in click() case 2, and songDetail still holds the
            // song chosen there.
            case 2:
                Intent intent=new Intent(getActivity(), OpenCameraActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("songDetail",songDetail);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();

    }


    /**
     * 下载完毕
     *
     */
    public void setFinishImg(int position,String downloadSongId,String downloadMusicType) {
        // Returns without a lookup when either key is missing.
        if(downloadSongId==null||downloadMusicType==null) return;
        songDatail=dao.selectSong(downloadSongId,downloadMusicType);
        // Appends the song to the adapter once its flag is 2. Unlike initData, no files are
        // checked here.
        if(songDatail.getIsAllDownload()==2) {
            refreshLayout.setVisibility(View.VISIBLE);
            defaultTv.setVisibility(View.GONE);
            adapter.addRefreshData(songDatail);
        }

    }

    /**
     * 下载出错
     *
     * @param position 数组下标
     */
    public void setOnError(int position,String downloadSongId,String downloadMusicType) {

    }


}

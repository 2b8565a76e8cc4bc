/*
 * Shows the downloaded works whose media files are present in the works folder. Each onStart, and
 * each pull-to-refresh after a 2-second delay, re-reads every work from WorksManager. fileExist
 * then rebuilds dataList from the works whose files exist. getDataFormBD binds a new adapter to
 * the list and shows either the list or a no-data placeholder. Tapping a row opens
 * LocalMusicPlayer with the whole dataList, the tapped position and tag 2.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.ui.localMusic.adapter.FriendAdapter;
import com.talrivik.tosing.module.ui.music_download.WorksBean;
import com.talrivik.tosing.module.ui.music_download.WorksManager;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FragmentFriends extends BaseFragment implements View.OnClickListener {
    private ListView listview;

    /**
     * dataList holds only works whose file exists. The same instance feeds the adapter and the
     * player intent, so a tapped position indexes both alike.
     */
    private List<WorksBean> dataList = new ArrayList<>();
    private FriendAdapter friendAdapter;
    private List<WorksBean> list;

    private WorksManager dao;

    private LinearLayout defaultLl;
    //下拉刷新布局
    private TwinklingRefreshLayout refresh;

    /**
     * WORKS_PATH is the folder that fileExist looks for files in.
     */
    String WORKS_PATH = MyFileUtil.DIR_WORK.toString() + File.separator; //好友作品路径


    @Override
    public void handMsg(Message msg) {

    }

    @Override

    protected int getLayoutId() {
        return R.layout.fragment_friend_song;
    }

    @Override
    protected void initViews() {

        refresh = (TwinklingRefreshLayout) root.findViewById(R.id.friend_refreshLayout);
        listview = (ListView) root.findViewById(R.id.friend_song_list);
        defaultLl = (LinearLayout) root.findViewById(R.id.ll_no_data_show);

    }

    @Override
    protected void initEvents() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LocalMusicPlayer.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("LocalCompose", (Serializable) dataList);
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                intent.putExtra("tag", 2);
                startActivity(intent);
            }
        });

        refresh.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The Handler is created in the refresh callback, so the reload runs on that
                // callback's thread 2 seconds later, and the refresh indicator is then stopped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDataFormBD();
                        refresh.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            }
        });
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded every time the fragment starts, so works deleted on another screen
        // are gone after returning.
        getDataFormBD();
    }


    private void getDataFormBD() {
        if (list != null && list.size() > 0) {
            list.clear();
        } else {
            list = new ArrayList<>();
        }


        dao = WorksManager.getWorksManager(getActivity());
        list = dao.queryAllWorks();
        // A new adapter is created and bound on every reload, before the data is known.
        friendAdapter = new FriendAdapter(getActivity());
        listview.setAdapter(friendAdapter);
        //如果获取的数据为空加载默认界面
        if (list != null && list.size() > 0) {
            fileExist(list);
            // While the placeholder is showing, the refresh layout is GONE, so it cannot be
            // pulled; only onStart reloads in that state.
            if (dataList.size() > 0) {
                refresh.setVisibility(View.VISIBLE);
                defaultLl.setVisibility(View.GONE);
                friendAdapter.setDataList(dataList);
            } else {
                refresh.setVisibility(View.GONE);
                defaultLl.setVisibility(View.VISIBLE);
            }
        } else {
            refresh.setVisibility(View.GONE);
            defaultLl.setVisibility(View.VISIBLE);
        }
    }

    public void fileExist(List<WorksBean> list1) {
        File file;
        // dataList is cleared first so that repeated reloads do not pile up duplicate entries.
        dataList.clear();
        for (int i = 0; i < list1.size(); i++) {
            WorksBean bean = list1.get(i);
            String WorksId = bean.getWorkId();
            String songType = bean.getMusicType();
            String songName = bean.getSongName();
            String imgAlbumUrl = bean.getImgAlbumUrl();//图片
            // The path follows the same rule as the delete screen. Example: id "w1" with type
            // "audio" gives WORKS_PATH + "w1.mp3"; any other type gives ".mp4".
            if ("audio".equals(songType)) {
                file = new File(WORKS_PATH + WorksId + ".mp3");
            } else {
                file = new File(WORKS_PATH + WorksId + ".mp4");
            }


            if (file.exists()) {
                dataList.add(list1.get(i));
            }
        }
    }


}

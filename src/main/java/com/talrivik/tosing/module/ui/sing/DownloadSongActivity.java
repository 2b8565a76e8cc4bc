/*
 * Shows the downloaded and downloading song lists as two pages in a ViewPager, tied to a TabLayout
 * and two text tabs, and passes download broadcasts on to them. onCreate registers a MusicReceiver
 * for the downloading, finish and exception actions, with this activity as its ISetProgress, then
 * wires the views and builds the pager; onDestroy unregisters it. Progress goes only to the
 * downloading page, finish goes to both pages, and errors go only to the downloading page. The
 * top-right button opens a popup whose choice starts the delete screen or local search; the button
 * stays disabled until message 11 arrives.
 */
package com.talrivik.tosing.module.ui.sing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.TabIndicatorDefine;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.localMusic.adapter.FragmentViewPagerAdapter;
import com.talrivik.tosing.module.ui.localMusic.popupwindow.PopUpChooseOtherUtils;
import com.talrivik.tosing.module.ui.music_download.receiver.MusicReceiver;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentDownloaded;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentDownloading;
import com.talrivik.tosing.module.ui.topmusic.ISetProgress;

import java.util.ArrayList;
import java.util.List;

public class DownloadSongActivity extends BaseMusicActivity implements View.OnClickListener, ISetProgress {
    //顶部导航相关的组件
    private ImageView bt_back;
    private TextView top_text;
    private ImageView bt_right;
    //fragment 覆盖相关
    private FragmentDownloading fragmentDownloading;
    private FragmentDownloaded fragmentDownloaded;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Page order fixes the indices: 0 is downloaded and 1 is downloading, matching the titles in
     * list and the positions used by setTitle and onClick.
     */
    private List<Fragment> frgList = new ArrayList<>();

    List<String> list = new ArrayList<>();
    private TabLayout tab;
    private ViewPager viewPager;
    private TextView tvDownloaded;
    private TextView tvDownloading;
    FragmentViewPagerAdapter mPageAdapter;
    MusicReceiver musicReceiver;
    IntentFilter mFilter;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:

                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast("返回数据为空");
                break;
            // Sent 500 ms after a popup choice, re-enabling the button that onClick disabled.
            case 11:
                bt_right.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadsong);
        // initView registers the receiver before intData creates the fragments, so early
        // broadcasts can arrive; the relay methods skip any fragment that is still null.
        initView();
        initEvent();
        intData();

    }


    private void initView() {
        registerReceiver();
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        top_text.setText(R.string.downloaded_song_list);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.top_whistle_blowing);

        tab = (TabLayout) findViewById(R.id.local_music_tl);
        viewPager = (ViewPager) findViewById(R.id.vp_data_chang);

        tvDownloaded = (TextView) findViewById(R.id.tv_downloaded);
        tvDownloading = (TextView) findViewById(R.id.tv_downloading);

    }

    private void initEvent() {
        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        tvDownloaded.setOnClickListener(this);
        tvDownloading.setOnClickListener(this);

    }

    private void intData() {
        fragmentDownloaded = new FragmentDownloaded();
        fragmentDownloading = new FragmentDownloading();

        //设置帧布局fragment

        frgList.add(fragmentDownloaded);
        frgList.add(fragmentDownloading);

        //设置标签
        list.add(getString(R.string.downloaded));
        list.add(getString(R.string.downloading));

        // 声明事务管理器，开启事务
        manager = getSupportFragmentManager();
        // Begins and commits an empty transaction; the pages are handed to
        // FragmentViewPagerAdapter instead.
        transaction = manager.beginTransaction();
        transaction.commit();

        // Deferred with post so the call runs on a later pass of the main thread, after onCreate
        // has returned.
        tab.post(new Runnable() {
            @Override
            public void run() {
                TabIndicatorDefine.setIndicator(tab, 50, 50);
            }
        });

        mPageAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), frgList, list);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the text tabs and the right button in step when the page changes by
                // swiping.
                setTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(mPageAdapter);
        tab.setupWithViewPager(viewPager);
        // Starts on page 0, the downloaded list.
        viewPager.setCurrentItem(0);

    }

    /**
     * 设置自定义顶部控件状态
     */
    @Override
    public void setTitle(int position) {
        // Page 0 shows the right button and highlights the downloaded tab; any other position
        // hides the button and highlights the downloading tab.
        if (position == 0) {
            bt_right.setVisibility(View.VISIBLE);
            tvDownloaded.setTextColor(getResources().getColor(R.color.app_oher_red));
            tvDownloading.setTextColor(getResources().getColor(R.color.app_5f));
        } else {
            bt_right.setVisibility(View.GONE);
            tvDownloaded.setTextColor(getResources().getColor(R.color.app_5f));
            tvDownloading.setTextColor(getResources().getColor(R.color.app_oher_red));
        }
    }

    public void registerReceiver() {
        musicReceiver = new MusicReceiver();
        musicReceiver.setiSetProgress(this);

        mFilter = new IntentFilter();
        // These action strings must match what the sender broadcasts, or the receiver never fires.
        mFilter.addAction("ACTION_DOWNLOADING");
        mFilter.addAction("ACTION_FINISH");
        mFilter.addAction("ACTION_EXCEPTION");
        registerReceiver(musicReceiver, mFilter);
    }

    public void unRegisterReceiver() {
        // Skips unregistering if the receiver was never created.
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_downloaded:
                // Text-tab clicks set the colours directly, then move the pager to the matching
                // page.
                setTitle(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_downloading:
                setTitle(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next:
                // Disabled here; only message 11, sent from the popup callback, enables it again.
                bt_right.setEnabled(false);
                openChooseOther();
                break;
        }

    }

    private void openChooseOther() {
        PopUpChooseOtherUtils.getEntrance(this, null).showPopupWindow(bt_right, new PopUpChooseOtherUtils.GoSearchForHistory() {
            @Override
            public void goSearchForHistory(String searchStr) {
                // Queued before the choice is handled, so the button comes back after 500 ms
                // whichever option is picked.
                handler.sendEmptyMessageDelayed(11, 500);
                // The popup passes the chosen option as a number: 0 opens
                // DeleteDownloadSongActivity, and 1 opens SearchLocalSong with the extra "search"
                // set to "1".
                switch (Integer.parseInt(searchStr)) {
                    case 0:
                        //删除下载
                        Intent intent = new Intent(DownloadSongActivity.this, DeleteDownloadSongActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        //搜索本地歌曲
                        Intent intent1 = new Intent(DownloadSongActivity.this, SearchLocalSong.class);
                        intent1.putExtra("search", "1");
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setDownloadProgress(int position, int percent, String songId, String musicType) {
        // position, songId and musicType are passed on unchanged; nothing happens if the page has
        // not been created yet.
        if (fragmentDownloading != null) {
            fragmentDownloading.setDownloadProgress(position, percent, songId, musicType);
        }
    }

    @Override
    public void setFinishImg(int position, String songId, String musicType) {
        if (fragmentDownloaded != null) {
            fragmentDownloaded.setFinishImg(position, songId, musicType);
        }
        if (fragmentDownloading != null) {
            fragmentDownloading.setFinishImg(position, songId, musicType);
        }
    }

    @Override
    public void setOnException(int position, String songId, String musicType) {
        if (fragmentDownloading != null) {
            fragmentDownloading.setOnError(position, songId, musicType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initView.
        unRegisterReceiver();
    }
}

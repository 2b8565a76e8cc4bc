/*
 * Hosts two local-work pages in a ViewPager: index 0 holds the user's own works and index 1 holds
 * friends' works. Two text tabs switch pages and are recolored whenever the page changes. The
 * top-right menu button opens a different popup for each page, and each choice starts a delete,
 * export or search activity. The button is disabled on each press and enabled again by handler
 * message 11, which a choice callback posts 500 ms later.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.listening.adapter.ListenPagerAdapter;
import com.talrivik.tosing.module.ui.localMusic.popupwindow.PopUpChooseMyUtils;
import com.talrivik.tosing.module.ui.localMusic.popupwindow.PopUpChooseOtherUtils;
import com.talrivik.tosing.module.ui.sing.SearchLocalMySong;
import com.talrivik.tosing.module.ui.sing.SearchLocalOtherSong;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地作品：第 0 页 "我的作品"（FragmentMyPro），第 1 页 "好友作品"（下载的作品，FragmentFriends）。
 * 右上角菜单按当前页弹出：我的作品 批量删除 / 导出 / 搜索，好友作品 批量删除 / 搜索。
 */
public class LocalMusicIndexActivity extends BaseMusicActivity implements View.OnClickListener {

    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private TextView tvMy;
    private TextView tvFriend;
    private ViewPager viewPager;

    /**
     * 11：菜单关闭 500 ms 后重新允许点菜单按钮
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 11:
                bt_right.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_index);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        tvMy = (TextView) findViewById(R.id.local_index_tvMy);
        tvFriend = (TextView) findViewById(R.id.local_index_tvFriend);
        viewPager = (ViewPager) findViewById(R.id.local_index_vp);

        top_text.setText("本地作品");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.drawable.local_music_menu);

        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        tvMy.setOnClickListener(this);
        tvFriend.setOnClickListener(this);

        // The order of this list fixes the page indices that setTab, the tab clicks and the menu
        // choice all rely on: 0 is FragmentMyPro and 1 is FragmentFriends.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FragmentMyPro());
        fragments.add(new FragmentFriends());
        viewPager.setAdapter(new ListenPagerAdapter(getSupportFragmentManager(), fragments));
        // Swipes and tab clicks both end up here, so the tab colors follow the page however it
        // changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
        // The listener is not called for the initial page, so the first tab is colored here.
        setTab(0);
    }

    private void setTab(int position) {
        // Each tab is red when its index is the current page and the normal color otherwise; a
        // position other than 0 or 1 leaves both tabs normal.
        tvMy.setTextColor(getResources().getColor(position == 0 ? R.color.app_oher_red : R.color.local_tab_normal));
        tvFriend.setTextColor(getResources().getColor(position == 1 ? R.color.app_oher_red : R.color.local_tab_normal));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.local_index_tvMy:
                viewPager.setCurrentItem(0);
                break;
            case R.id.local_index_tvFriend:
                viewPager.setCurrentItem(1);
                break;
            case R.id.back_next:
                // 菜单关闭（"11"）后由消息 11 重新启用，防止连点弹出两个菜单
                bt_right.setEnabled(false);
                // Page 0 gets the own-works menu and any other page gets the friends menu.
                if (viewPager.getCurrentItem() == 0) {
                    openChooseMy();
                } else {
                    openChooseOther();
                }
                break;
        }
    }

    private void openChooseMy() {
        PopUpChooseMyUtils.getEntrance(this, null).showPopupWindow(bt_right, new PopUpChooseMyUtils.GoSearchForHistory() {
            @Override
            public void goSearchForHistory(String str) {
                // This is posted before the switch, so the menu button comes back even when the
                // choice matches no case.
                handler.sendEmptyMessageDelayed(11, 500);
                // "0" opens batch delete, "1" opens export and "2" opens search; any other string
                // only schedules the re-enable.
                switch (str) {
                    case "0":
                        startActivity(new Intent(LocalMusicIndexActivity.this, DelectMyProActivity.class));
                        break;
                    case "1":
                        startActivity(new Intent(LocalMusicIndexActivity.this, ExportProActivity.class));
                        break;
                    case "2":
                        startActivity(new Intent(LocalMusicIndexActivity.this, SearchLocalMySong.class));
                        break;
                }
            }
        });
    }

    private void openChooseOther() {
        // The friends menu has two entries: "0" for batch delete and "1" for search.
        PopUpChooseOtherUtils.getEntrance(this, null).showPopupWindow(bt_right, new PopUpChooseOtherUtils.GoSearchForHistory() {
            @Override
            public void goSearchForHistory(String str) {
                // Same delayed re-enable as the own-works menu.
                handler.sendEmptyMessageDelayed(11, 500);
                switch (str) {
                    case "0":
                        startActivity(new Intent(LocalMusicIndexActivity.this, DelectOtherProActivity.class));
                        break;
                    case "1":
                        startActivity(new Intent(LocalMusicIndexActivity.this, SearchLocalOtherSong.class));
                        break;
                }
            }
        });
    }
}

/*
 * Base for fragments that show the floating music bar. When the fragment starts, becomes visible
 * to the user or is unhidden, showQuickControl adds, shows or removes a QuickControlsFragment. It
 * places the bar in the container chosen by setId and decides based on whether the player is
 * playing.
 */
package com.talrivik.tosing.module.base;

import android.media.MediaPlayer;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.listening.PlayerManager;
import com.talrivik.tosing.module.ui.listening.service.MyService;

/**
 * 所有含有音乐播放条显示的Fragment的基类
 */

public abstract class BaseMusicFragment extends BaseFragment {

    private QuickControlsFragment fragment;
    private boolean isShown;
    /**
     * Fetched once when this fragment is constructed and not refreshed here.
     */
    private MediaPlayer player = PlayerManager.getPlayer();
    private int id;



    /**
     * Return a container view id; 0 selects R.id.top_choose_floating.
     */
    public abstract int  setId() ;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        showQuickControl();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    protected void showQuickControl() {
        if(setId()==0){
            id = R.id.top_choose_floating;
        }else{
            id = setId();
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The bar needs all three: a player, MyService.getPlayState() equal to 2, and isPlaying()
        // true.
        if (player!=null&&MyService.getPlayState()==2&&player.isPlaying()) {
            if (fragment == null) {
                fragment = QuickControlsFragment.newInstance();
                // The first time the bar is added; after that it is only shown again.
                // commitAllowingStateLoss lets the commit go through even after the activity's
                // state is saved.
                ft.add(id, fragment).commitAllowingStateLoss();
            } else {
                ft.show(fragment).commitAllowingStateLoss();
            }
            isShown = true;
        } else {
            if (fragment != null) {
                ft.remove(fragment).commitAllowingStateLoss();
                // Dropping the reference makes the next call add a fresh bar.
                fragment = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before the fragment is attached, when getActivity() is
        // null.
        if (isVisibleToUser && getActivity() != null) {
            showQuickControl();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showQuickControl();
        }
    }

    @Override
    public void handMsg(Message message) {

    }
}

/*
 * Base activity that, on every resume, shows a QuickControlsFragment in the
 * R.id.top_choose_floating container while the MediaPlayer from PlayerManager is playing, and
 * hides it otherwise. The player is read once, when the instance's fields initialize, and every
 * later check uses that reference.
 */
package com.talrivik.tosing.module.ui.base;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.QuickControlsFragment;
import com.talrivik.tosing.module.ui.listening.PlayerManager;

/**
 * 放入了 音乐播放 快捷窗
 */
public abstract  class BaseMusicActivity extends BaseActivity{

    private QuickControlsFragment fragment;
    private MediaPlayer player = PlayerManager.getPlayer();

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showQuickControl();

    }


    protected void showQuickControl(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After the activity is recreated the fragment manager may already hold the fragment while
        // this field is null; looking it up first reuses that fragment instead of adding a second
        // one.
        if (fragment == null && getSupportFragmentManager().findFragmentById(R.id.top_choose_floating) instanceof QuickControlsFragment){
            fragment = (QuickControlsFragment) getSupportFragmentManager().findFragmentById(R.id.top_choose_floating);
        }
        if (player != null && player.isPlaying()){
            if (fragment == null){
                fragment = QuickControlsFragment.newInstance();
                // commitAllowingStateLoss lets this commit run even after the activity state has
                // been saved, where a plain commit would throw.
                ft.add(R.id.top_choose_floating, fragment).commitAllowingStateLoss();

            }else {
                ft.show(fragment).commitAllowingStateLoss();
            }
        }else if (fragment != null){
            ft.hide(fragment).commitAllowingStateLoss();
        }
    }


}

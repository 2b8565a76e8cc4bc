/*
 * Floating mini player bar driven by broadcasts. initViews registers a receiver for four actions
 * and finds the views. initData shows the bar and fills in the duration and song name from
 * MyService, but only while the player is playing. The receiver then updates the maximum,
 * progress, buffer progress and song title as broadcasts arrive. On each progress tick it also
 * starts or stops the rhythm animation and shows or hides the bar. Tapping the close icon hides
 * the bar and broadcasts ACTION_ISPLAY; tapping the bar opens MusicPlayActivity. The receiver is
 * unregistered in onDestroy.
 */
package com.talrivik.tosing.module.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.listening.MusicPlayActivity;
import com.talrivik.tosing.module.ui.listening.PlayerManager;
import com.talrivik.tosing.module.ui.listening.service.MyService;

public class QuickControlsFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvSong;
    private ProgressBar pb;
    private ImageView ivClose, ivRhythm;
    private RelativeLayout floatingWindow;
    private TextView tvDuration;
    /**
     * Stays null until the first ACTION_NOWTIME broadcast reads it from ivRhythm's background, so
     * initData skips the animation before then.
     */
    private AnimationDrawable anim;
    private Mybroad myBD;
    /**
     * Duration shared by initData and the ACTION_MAXTIME branch; both pass it to pb.setMax.
     */
    private int maxtime;
    /**
     * Fetched once at construction and not refreshed here.
     */
    private MediaPlayer player = PlayerManager.getPlayer();
    private String songName;

    @Override
    public void handMsg(Message message) {

    }

    public static QuickControlsFragment newInstance() {
        return new QuickControlsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mp3_player_floating;
    }

    @Override
    protected void initViews() {
        // The matching unregister happens in onDestroy.
        registerReceiver();

        floatingWindow = (RelativeLayout) root.findViewById(R.id.mp3_player_rl);
        tvSong = (TextView) root.findViewById(R.id.top_choose_tvSong);
        pb = (ProgressBar) root.findViewById(R.id.top_choose_pb);
        tvDuration = (TextView) root.findViewById(R.id.top_choose_tvDuration);
        ivClose = (ImageView) root.findViewById(R.id.top_choose_ivClose);
        ivRhythm = (ImageView) root.findViewById(R.id.top_choose_ivRhythm);
    }

    @Override
    protected void initEvents() {
        ivClose.setOnClickListener(this);
        floatingWindow.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        if (player != null && player.isPlaying()) {
            if(anim!=null){
                if (!anim.isRunning())
                anim.start();
            }
            floatingWindow.setVisibility(View.VISIBLE);
            // Reads from MyService, so the bar is filled in even when no ACTION_MAXTIME broadcast
            // has arrived since registration.
            maxtime = MyService.getTotal();
            pb.setMax(maxtime);
            tvDuration.setText(TimeUtil.mill2mmss(maxtime));
            tvSong.setText(MyService.getSongName());
        } else {
            if(anim!=null){
                if(anim.isRunning())
                anim.stop();
            }
            floatingWindow.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        myBD = new Mybroad();
        IntentFilter mFilter = new IntentFilter();
        // These action strings must exactly match those the senders use; the filter drops any
        // other action.
        mFilter.addAction("ACTION_MAXTIME");
        mFilter.addAction("ACTION_NOWTIME");
        mFilter.addAction("ACTION_BUFFER");
        mFilter.addAction("NEW_SONG");
        getActivity().registerReceiver(myBD, mFilter);
    }

    private void unRegisterReceiver() {
        // Skips unregistering when no receiver was ever created.
        if (myBD != null)
            getActivity().unregisterReceiver(myBD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_choose_ivClose:
                floatingWindow.setVisibility(View.GONE);
                Intent intent = new Intent();
                // This only hides the bar locally; what ACTION_ISPLAY does is up to its receivers.
                intent.setAction("ACTION_ISPLAY");
                getActivity().sendBroadcast(intent);
                break;

            case R.id.mp3_player_rl:
                Intent musicPlay = new Intent(getActivity(),
                        MusicPlayActivity.class);
                musicPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                musicPlay.putExtra("isFloating", true);
                startActivity(musicPlay);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    public class Mybroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested in its own if, and a return inside one branch ends the whole
            // call.
            if (intent.getAction().equals("ACTION_MAXTIME")) {
                // Stored before the pb check, so the value is kept even when the views aren't
                // built yet.
                maxtime = intent.getIntExtra("maxtime", 0);
                if (pb == null) {
                    return;
                }
                pb.setMax(maxtime);

                tvDuration.setText("" + TimeUtil.mill2mmss(maxtime));

            }
            if (intent.getAction().equals("ACTION_NOWTIME")) {
                int nowtime = intent.getIntExtra("nowtime", 0);
                if (pb == null) {
                    return;
                }
                pb.setProgress(nowtime);

                // The background is read again on every tick and cast to AnimationDrawable, so
                // ivRhythm's background must be one.
                anim = (AnimationDrawable) ivRhythm.getBackground();
                // Progress ticks also drive visibility: when the player isn't playing, the next
                // tick hides the bar and stops the animation.
                if (player.isPlaying()) {
                    anim.start();
                    floatingWindow.setVisibility(View.VISIBLE);
                } else {
                    if (anim.isRunning())
                        anim.stop();
                    floatingWindow.setVisibility(View.GONE);
                }

            }

            if (intent.getAction().equals("ACTION_BUFFER")) {
                // A missing buffer extra defaults to 0, which clears the secondary progress.
                int buffer = intent.getIntExtra("buffer", 0);
                if (pb == null) {
                    return;
                }
                LogUtils.w("TAG1", "缓冲进度>>>>：" + buffer + ",*max:" + pb.getMax() * buffer);
                pb.setSecondaryProgress(buffer);

            }
            if(intent.getAction().equals("NEW_SONG")){
                // The name is saved even when tvSong isn't available yet.
                songName = intent.getStringExtra("songName");
                if (tvSong!=null){
                    tvSong.setText(songName);
                }

            }
        }
    }


}

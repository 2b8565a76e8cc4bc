/*
 * Full-screen playback overlay for a local work, holding a SurfaceView, an image and a control bar
 * with seek bar, previous, play, next and exit buttons. Each button tap and user seek is forwarded
 * to an IControlListener set by the host, and nothing happens while none is set. Tapping the
 * surface asks the listener to toggle the controls. hideOrShowControl shows the bar and posts
 * MSG_HIDE_CONTROL, which handMsg uses to hide it 3 seconds later. Views are public fields, so the
 * host updates the time labels, seek bar, play icon and surface directly.
 */
package com.talrivik.tosing.module.ui.localMusic;

import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseFragment;

public class LocalMusicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handler code that hides the control bar; posted only by hideOrShowControl.
     */
    private static final int MSG_HIDE_CONTROL = 1;

    public ImageView imageView;
    public SurfaceView surfaceView;
    /**
     * Surface holder taken in initViews and exposed publicly so the host can render video into it.
     */
    public SurfaceHolder holder;

    public TextView tvCurrent, tvTotal;
    public RelativeLayout controlRl;
    public SeekBar seekBar;
    private ImageView ivExitFull, ivBack;
    public ImageView ivPlay;
    private ImageView ivLast, ivNext;
    private TextView tvSong;
    /**
     * Null until setiControlListener is called; every forward checks it, so earlier taps are
     * silently dropped.
     */
    private IControlListener iControlListener;


    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_CONTROL:
                controlRl.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_music;
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) root.findViewById(R.id.fragment_practice_music_iv);
        surfaceView = (SurfaceView) root.findViewById(R.id.fragment_practice_music_sv);
        // The holder exists only after initViews, so the host must read it after the view is
        // created.
        holder = surfaceView.getHolder();

        controlRl = (RelativeLayout) root.findViewById(R.id.full_control_rl);
        ivBack = (ImageView) root.findViewById(R.id.activity_local_close);
        tvSong = (TextView) root.findViewById(R.id.activity_local_name);


        tvCurrent = (TextView) root.findViewById(R.id.full_screen_tvCurrent);
        tvTotal = (TextView) root.findViewById(R.id.full_screen_tvTotal);
        seekBar = (SeekBar) root.findViewById(R.id.full_screen_sb);
        ivLast = (ImageView) root.findViewById(R.id.full_screen_ivLast);
        ivPlay = (ImageView) root.findViewById(R.id.full_screen_ivPlay);
        ivNext = (ImageView) root.findViewById(R.id.full_screen_ivNext);
        ivExitFull = (ImageView) root.findViewById(R.id.full_screen_ivScale);
    }

    @Override
    protected void initEvents() {
        surfaceView.setOnClickListener(this);

        ivBack.setOnClickListener(this);

        ivLast.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivExitFull.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so the host moving the seek bar during playback
                // doesn't trigger a seek back into the player.
                if (fromUser) {
                    if (iControlListener != null) {
                        // The raw progress is passed on; its unit depends on the maximum the host
                        // set on the seek bar.
                        iControlListener.fullSeek(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    @Override
    protected void initData() {

    }


    public void setiControlListener(IControlListener iControlListener) {
        this.iControlListener = iControlListener;
    }

    /**
     * Example: showing at t=0 hides the bar at t=3 s; hiding earlier removes the pending message
     * so a later show gets a fresh 3 s. isShown is false whenever a parent is hidden.
     */
    public void hideOrShowControl() {
        if (controlRl.isShown()) {
            controlRl.setVisibility(View.GONE);
            handler.removeMessages(MSG_HIDE_CONTROL);
        } else {
            controlRl.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 3000);
        }
    }

    public void setSongName(String name) {
        // Also guards a call made before initViews has found tvSong.
        if (name != null && tvSong != null) {
            tvSong.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close button and the scale button both exit full screen.
            case R.id.activity_local_close:
                if (iControlListener != null) {
                    iControlListener.exitFullScreen();
                }
                break;

            case R.id.full_screen_ivLast:
                if (iControlListener != null) {
                    iControlListener.fullLast();
                }
                break;
            case R.id.full_screen_ivPlay:
                if (iControlListener != null) {
                    iControlListener.fullPlay();
                }
                break;
            case R.id.full_screen_ivNext:
                if (iControlListener != null) {
                    iControlListener.fullNext();
                }
                break;
            case R.id.fragment_practice_music_sv:
                if (iControlListener != null) {
                    // The surface tap goes through the listener instead of calling this class's
                    // hideOrShowControl, so the host decides how to toggle.
                    iControlListener.hideOrShowControl();
                }
                break;
            case R.id.full_screen_ivScale:
                if (iControlListener != null) {
                    iControlListener.exitFullScreen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host that owns the playback; every call here reports an action on the
     * full-screen controls.
     */
    public interface IControlListener {
        void back();

        void exitFullScreen();

        void hideOrShowControl();

        void fullPlay();

        void fullLast();

        void fullNext();

        void fullSeek(int position);

    }

}

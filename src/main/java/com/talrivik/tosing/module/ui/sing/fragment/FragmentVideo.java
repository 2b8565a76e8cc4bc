/*
 * Drives the full-screen player overlay. It binds a video surface and a control bar holding a back
 * button, a song title, a recording dot, time text and four image buttons, and it forwards every
 * tap to an IControlListener that the host sets. The host pushes state back through the update
 * methods, setTvSongName, showTime and hideOrShowSurface. Showing the bar queues a message with
 * what 1 on the inherited handler, 3000 ms ahead, and handMsg hides the bar for that code, so the
 * bar auto-hides unless it is toggled off first.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseFragment;

/*
  播放器全屏界面控制控件
 */
public class FragmentVideo extends BaseFragment implements View.OnClickListener {

    SurfaceView surfaceView;
    RelativeLayout control;
    LinearLayout  control_bottom;
    RelativeLayout control_top;
    ImageView control_back;
    TextView  tvSongName;
    ImageView redDot;
    TextView  tvDuration;
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;

    @Override
    public void handMsg(Message msg) {
        // Only what == 1 is handled, and any other message code has no effect here.
        switch (msg.what) {
            // 隐藏控制栏
            case 1:
                control.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initViews() {
        // Every view field is looked up from root, and initEvents and the public methods below
        // dereference these fields, so none of them may run before initViews.
        surfaceView = root.findViewById(R.id.fragment_video_surface);
        control = root.findViewById(R.id.fragment_video_control);
        control_top = root.findViewById(R.id.control_top);
        control_bottom = root.findViewById(R.id.control_bottom);
        control_back = root.findViewById(R.id.control_back);
        tvSongName = root.findViewById(R.id.control_songName);
        redDot = root.findViewById(R.id.control_red_dot);
        tvDuration = root.findViewById(R.id.control_duration);
        iv1 = root.findViewById(R.id.control_iv1);
        iv2 = root.findViewById(R.id.control_iv2);
        iv3 = root.findViewById(R.id.control_iv3);
        iv4 = root.findViewById(R.id.control_iv4);
    }

    @Override
    protected void initEvents() {
        // Depends on the fields set in initViews, so a layout without one of these ids leaves a
        // field null and fails here.
        surfaceView.setOnClickListener(this);
        control_back.setOnClickListener(this);
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Every branch checks the listener for null, so taps made before setiControlListener are
        // dropped. A tap on the surface does not toggle the bar itself; it asks the listener
        // through hideOrShowControl.
        switch (v.getId()) {
            case R.id.fragment_video_surface:
                if (iControlListener != null) {
                    iControlListener.hideOrShowControl();
                }
                break;
            case R.id.control_back:
                if (iControlListener != null) {
                    iControlListener.back();
                }
                break;
            case R.id.control_iv1:
                if (iControlListener != null) {
                    iControlListener.controlIv1();
                }
                break;
            case R.id.control_iv2:
                if (iControlListener != null) {
                    iControlListener.controlIv2();
                }
                break;
            case R.id.control_iv3:
                if (iControlListener!=null){
                    // The third button maps to switchAccompany and the fourth to exitFullScreen,
                    // while the first two pass through as controlIv1 and controlIv2.
                    iControlListener.switchAccompany();
                }
                break;
            case R.id.control_iv4:
                if (iControlListener!=null){
                    iControlListener.exitFullScreen();
                }
                break;
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public interface IControlListener {
        void back();

        void controlIv1();
        void controlIv2();
        void exitFullScreen();
        void switchAccompany();
        void hideOrShowControl();
    }

    /**
     * Stays null until setiControlListener is called, and onClick ignores taps while it is null.
     */
    IControlListener iControlListener;

    public void setiControlListener(IControlListener iControlListener) {
        this.iControlListener = iControlListener;
    }

    public void hideOrShowControl() {
        // isShown is true only when the bar and all its ancestors are visible, so a hidden parent
        // sends this down the show branch.
        if (control.isShown()) {
            control.setVisibility(View.GONE);
            // Cancels the pending auto-hide, so a later show starts a fresh 3000 ms timer and an
            // old message cannot cut it short.
            handler.removeMessages(1);
        } else {
            control.setVisibility(View.VISIBLE);
            // Example: if the bar is shown at t=0 and not toggled again, the what-1 message is due
            // at t=3000 ms and handMsg sets the bar GONE.
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    /*
    更新全屏界面两个主要的按钮
     */
    public void updateFullScreenButton(int tag1, int tag2){
        // Only iv1 and iv2 change here; iv3 is set separately through updateButton3.
        updateButton1(tag1);
        updateButton2(tag2);
    }

    public void updateButton1(int tag){
        // Tags 1, 2 and 3 pick their own icons, and any other tag, such as 0 or 4, falls through
        // to the last drawable.
        if(tag==1){
            iv1.setImageResource(R.drawable.home_start_record);
        }else if(tag==2){
            iv1.setImageResource(R.drawable.home_pause_record);
        }else if(tag==3){
            iv1.setImageResource(R.drawable.home_continue_record);
        }else{
            iv1.setImageResource(R.drawable.home_repeat_update);
        }
    }

    public void updateButton2(int tag){
        // Tags 1 to 5 each pick an icon, and any other tag leaves iv2's current image unchanged.
        if(tag==1){
            iv2.setImageResource(R.drawable.home_start_practice);
        }else if(tag==2){
            iv2.setImageResource(R.drawable.home_pause_practice);
        }else if(tag==3){
            iv2.setImageResource(R.drawable.home_continue_practice);
        }else if(tag==4){
            iv2.setImageResource(R.drawable.home_stop_record_red);
        }else if(tag==5){
            iv2.setImageResource(R.drawable.home_stop_record_white);
        }
    }

    public void updateButton3(int tag){
        // Only tags 1 and 2 change the icon, and other values keep the current one.
        if(tag==1){
            iv3.setImageResource(R.drawable.home_accompany);
        }else if (tag==2){
            iv3.setImageResource(R.drawable.home_origin);
        }
    }

    /*
      设置歌名
     */
    public void setTvSongName(String songName) {
        tvSongName.setText(songName);
    }

    /*
     设置点击界面的时间轴
     */
    public void showTime(String time, int current) {
        // The red dot follows the static BaseApplication.isRecord flag on every call, even when
        // time is null.
        if (BaseApplication.isRecord) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        // A null time keeps the last duration text instead of clearing it.
        if (time != null) {
            tvDuration.setText(time);
        }
    }

    /*
      根据参数隐藏或显示SurfaceView
     */
    public void hideOrShowSurface(boolean hide) {
        if (hide) {
            // Visibility changes only when isShown disagrees with the request. Because isShown
            // also reflects the ancestors, a surface whose parent is hidden is set VISIBLE by a
            // show request but left alone by a hide request.
            if (surfaceView.isShown()) {
                surfaceView.setVisibility(View.GONE);
            }
        } else {
            if (!surfaceView.isShown()) {
                surfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

}

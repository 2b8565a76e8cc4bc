/*
 * Shows the parsed KRC lyrics of the song being practised inside PracticeSongActivity. Scrolling
 * selects a line, touching shows a play panel with that line's start time, and releasing hides it
 * after 3 seconds. The play button asks the activity to play from the selected line. The handler
 * drives the panel: message 0 shows it, 1 hides it and sets the rhythm icon from
 * activity.playState, and 22 refreshes the time label.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.musicInfo.TimeUtil;
import com.talrivik.tosing.module.ui.sing.PracticeSongActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentPracticeAll extends BaseFragment implements View.OnClickListener{
    private PracticeSongActivity activity;
    private SKrcView lrcView;
    private List<KrcLine> krcLines;
    private String krcUrl;
    private AnimationDrawable musicAnimation;
    private RelativeLayout lrcRl;
    private ImageView lrcPlay,ivMusic;
    private TextView lrcTime;
    /**
     * Index of the line last reported by scrollPosition; getStartTime and message 22 read it.
     */
    private int position;
    /**
     * Start times, in milliseconds, of lines that begin after a long silence; filled by
     * getNeedCountDown.
     */
    private List<Integer> countDownList = new ArrayList<>();

    @Override
    public void handMsg(Message msg) {
        switch ((msg.what)) {
            case 0:
                hideLrcRl(0);
                ivMusic.setVisibility(View.GONE);
                break;
            case 1:
                hideLrcRl(1);
                // playState 0 or 1 hides the rhythm icon, 2 shows it and runs the animation, and
                // any other value shows it stopped.
                if (activity.playState == 0 || activity.playState == 1) {
                    ivMusic.setVisibility(View.GONE);
                } else if (activity.playState == 2) {
                    ivMusic.setVisibility(View.VISIBLE);
                    musicAnimation.start();
                } else {
                    ivMusic.setVisibility(View.VISIBLE);
                    musicAnimation.stop();
                }
                break;
            case 22:
                // The range check covers a null list, an empty list and a stale index from an
                // earlier scroll.
                if (krcLines != null && position >= 0 && position < krcLines.size()) {
                    String time = TimeUtil.mill2mmss(krcLines.get(position).getLineTime().getStartTime());
                    setLrcTime(time);
                }
                break;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practice_all;
    }

    @Override
    protected void initViews() {
        // The cast requires the host to be PracticeSongActivity; handMsg and onClick read its
        // playState and selectPlay.
        activity = (PracticeSongActivity) getActivity();
        lrcView = (SKrcView) root.findViewById(R.id.fragment_lrcView);
        lrcView.setLightTextSize(16);
        lrcRl= (RelativeLayout) root.findViewById(R.id.lrc_rl);
        lrcPlay= (ImageView) root.findViewById(R.id.lrc_play_iv);
        lrcTime= (TextView) root.findViewById(R.id.lrc_time_tv);
        ivMusic = (ImageView) root.findViewById(R.id.music_rhythm_iv);
        // The view's drawable must be an AnimationDrawable for this cast to succeed.
        musicAnimation = (AnimationDrawable) ivMusic.getDrawable();

    }

    @Override
    protected void initEvents() {
        lrcPlay.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        krcUrl = getArguments().getString("krcUrl");
        try {

            // If parsing throws, the trace is printed and krcLines keeps its previous value,
            // possibly null. The code below and resetLrcView allow for null.
            krcLines = KrcParse.setKrcPath(krcUrl, false);
            lrcView.setLrcLists(krcLines);

            // State 0 is used when no lines were parsed, and 1 when there are lines.
            lrcView.setLrcState(krcLines.size() == 0 ? 0 : 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        lrcView.setItouchListener(new SKrcView.ItouchListener() {
            @Override
            public void touchDown(int index) {

                // Cancels a pending hide so that touching again within 3 seconds keeps the panel
                // open.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void touchUp() {
                // The panel is hidden 3 seconds after release unless another touch cancels it.
                handler.sendEmptyMessageDelayed(1, 3000);
            }

            @Override
            public void scrollPosition(int index) {
                // Records the index before sending 22, so the handler shows that line's start
                // time.
                position = index;
                handler.sendEmptyMessage(22);
            }
        });


        getNeedCountDown();//获取需要倒计时的时间点
    }
    /**
     * 获取与上一句间隔超过10秒的歌词起始时间
     */
    private void getNeedCountDown() {
        // Runs only when there are more than two lines. The first line's start is always added.
        if (krcLines != null && krcLines.size() > 2) {
            countDownList.clear();
            countDownList.add(krcLines.get(0).getLineTime().getStartTime());
            for (int i = 1; i < krcLines.size(); i++) {
                int startTime = krcLines.get(i).getLineTime().getStartTime();
                int prevStartTime = krcLines.get(i - 1).getLineTime().getStartTime();
                int spanTime = krcLines.get(i - 1).getLineTime().getSpanTime();
                // Silence between the end of the previous line and the start of this one. For
                // example, a previous line starting at 20000 ms and lasting 4000 ms, followed by a
                // line at 36000 ms, gives a gap of 12000, which is over 10000, so 36000 is added.
                int gap = startTime - (spanTime + prevStartTime);
                if (gap > 10000) {
                    countDownList.add(krcLines.get(i).getLineTime().getStartTime());
                }
            }
        }
    }

    /**
     * 获取要开始的时间
     */
    public int getStartTime() {
        // Falls back to 0, the song start, when nothing valid is selected.
        if(krcLines != null && position >= 0 && position < krcLines.size()) return  krcLines.get(position).getLineTime().getStartTime();
        else return  0;
    }


    /**
     * 更新歌词播放进度
     *
     * @param currentTime 当前播放时间
     */
    public void updateLrcView(final int currentTime) {
        // Passes the playback time on to the lyric view, which moves its current line.
        lrcView.changeCurrent(currentTime);
    }
    /**
     * 显示隐藏播放按钮
     */
    private void hideLrcRl(int tag) {
        if (tag == 0) {
            lrcRl.setVisibility(View.VISIBLE);
        } else {
            lrcRl.setVisibility(View.GONE);
        }
    }
    public void setLrcTime(String time){
        if(time!=null){
            lrcTime.setText(time);

        }
    }
    /**
     * 歌词律动
     */
    public void startMusicAnimation(int tag) {
        // Starts only when tag is 0 and the play panel is not showing; every other case stops the
        // animation.
        if (tag == 0 && !lrcRl.isShown()) {
            ivMusic.setVisibility(View.VISIBLE);
            musicAnimation.start();
        } else {
            musicAnimation.stop();
        }
    }

    /**
     *  重置歌词显示
     */
    public void resetLrcView() {
        ivMusic.setVisibility(View.GONE);
        lrcView.setLrcLists(krcLines);
        // Unlike initData, this checks for null, so a failed parse resets to state 0.
        lrcView.setLrcState(krcLines == null || krcLines.size() == 0 ? 0 : 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lrc_play_iv:
                if (activity != null) {
                    // Plays from the start time of the scrolled-to line.
                    activity.selectPlay(getStartTime());
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the play panel when the page leaves view, so it is not still open when the user
        // returns.
        if (!isVisibleToUser) {
            hideLrcRl(1);
        }
    }
}

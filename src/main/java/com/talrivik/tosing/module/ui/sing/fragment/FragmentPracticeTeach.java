/*
 * Shows a song's lyrics in a karaoke view and lets the user start practice from any line. Lyrics
 * load only when resetView posts message 222, which arrives 100 ms later. Tapping a lyric line, or
 * an adapter click with opt 3, hides any countdown, hands the line to the hosting activity and
 * asks it to play. showCountDown runs the countdown animation and hides it after 3000 ms through
 * message 111.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.TeachKrcView;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.ui.sing.PracticeSongActivity;

import java.util.List;

/**
 * 小视频练唱
 */
public class FragmentPracticeTeach extends BaseFragment implements AdapterListListener<String> {
    private TeachKrcView lrcView;

    private String krcUrl;
    private int firstTime;//首行歌词开始时间
    /**
     * The line to start from; its span becomes timeDuration at the next lyric load, so it must be
     * set before resetView for getTimeDuration to reflect it.
     */
    private int currentLine;//首次默认第一行歌词

    private int totalLine;//总行数
    private PracticeSongActivity activity;

    private List<KrcLine> krcLines;//歌词数据集合
    /**
     * 倒计时显示
     */
    public ImageView tvCountDown;

    AnimationDrawable drawable;
    private int timeDuration;
    private int countNum;

    public FragmentPracticeTeach() {
        super();
    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // Ends the countdown once its 3000 ms have passed; this message is removed early when
            // the user picks a line.
            case 111:
                tvCountDown.setVisibility(View.GONE);
                if(drawable != null){
                    drawable.stop();
                }
                break;
            case 222:
                showLrc(krcUrl);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practice_teach;
    }

    @Override
    protected void initViews() {
        activity = (PracticeSongActivity) getActivity();
        lrcView = (TeachKrcView) root.findViewById(R.id.fragment_lrcView);
        tvCountDown = (ImageView) root.findViewById(R.id.teach_count_down_tv);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initData() {
        krcUrl = getArguments().getString("krcUrl");
        lrcView.setiOnClickListener(new TeachKrcView.IOnClickListener() {
            @Override
            public void onClickLrc(int line) {
                LogUtils.w("Line","line:"+line);
                // Taps outside the loaded lines are ignored; otherwise a pending countdown end is
                // cancelled and the view hidden at once before playback starts.
                if(line>=0 && line < krcLines.size()) {
                    if(tvCountDown.isShown()) {
                        handler.removeMessages(111);
                        tvCountDown.setVisibility(View.GONE);
                    }
                    currentLine = line;
                    activity.setCurrentLine(currentLine);
                    activity.setFirst(false);
                    activity.play();
                }
            }
        });
    }

    /**
     * 解析歌词
     */
    private void showLrc(String krcUrl) {
        try {
            if (krcUrl != null) {
                krcLines = KrcParse.setKrcPath(krcUrl, false);
                lrcView.setLrcLists(krcLines);
                // State 1 when lines were parsed, otherwise 0.
                lrcView.setLrcState(krcLines.size() != 0 ? 1 : 00);
                if (krcLines != null && krcLines.size() > 0) {
                    firstTime = krcLines.get(0).getLineTime().getStartTime();
                    totalLine = krcLines.size();
                    // firstTime is the first line's start, and timeDuration is the span of
                    // currentLine at load time.
                    timeDuration = krcLines.get(currentLine).getLineTime().getSpanTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFirstTime() {
        return firstTime;
    }

    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }

    public int getTotalLine() {
        return totalLine;
    }

    public int getTimeDuration(){
        return timeDuration;
    }

    public List<KrcLine> getLrcLists()  {
        return krcLines;
    }

    public void moveListLrc(int currentLine) {

    }

    public void updateLrcView(int currentTime){
        lrcView.changeCurrent(currentTime);
    }

    public void showCountDown() {
        // The countdown view's drawable must be an AnimationDrawable.
        drawable = (AnimationDrawable) tvCountDown.getDrawable();
        drawable.start();
        countNum = 3;
        tvCountDown.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(111,3000);
    }


    public void hideCountDown(boolean isHide){
        if(isHide) {
            tvCountDown.setVisibility(View.GONE);
        } else {
            tvCountDown.setVisibility(View.VISIBLE);
        }
    }

    public void resetView() {
        handler.sendEmptyMessageDelayed(222,100);
    }

    @Override
    public void click(int opt, int position, String item) {
        switch (opt){
            case 3:
                if(tvCountDown.isShown()) {
                    handler.removeMessages(111);
                    tvCountDown.setVisibility(View.GONE);
                }
                currentLine = position;
                activity.setCurrentLine(currentLine);
                activity.setFirst(false);
                activity.play();
                break;
        }
    }
}

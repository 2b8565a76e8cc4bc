/*
 * Lets the user pick a run of lyric rows by dragging two tags over a list inside a scroll view,
 * and then practise only that run. Lyrics are parsed once in initData into krcLines. Each drag
 * move works out the first and last row indexes from the midpoints of the two tags, then posts
 * message 0, which colours the rows in range red. The hosting activity reads the range and its
 * times, calls startPlay to narrow the list adapter and playSelected to show those rows in the
 * karaoke view, and feeds progress through updateLrc and updateLrcView. restoreView and reselect
 * return the screen to picking.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.KrcParse;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.SKrcView;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.entry.KrcLine;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;
import com.talrivik.tosing.module.ui.sing.PracticeSongActivity;
import com.talrivik.tosing.module.ui.sing.adapter.PartLrcAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 点选部分歌词练唱界面
 */
public class FragmentPracticePart extends BaseFragment implements View.OnClickListener {
    private SKrcView lrcView;//歌词视图
    private WrapListView lrcLv;//歌词列表
    private ImageView ivStart, ivEnd, ivSelect;//滑动的时间标签，重新选择按钮
    /**
     * Captured in initViews so that restoreView can reapply them and put the tags back after drags
     * have shifted them with layout().
     */
    private RelativeLayout.LayoutParams startParam, endParam;// 原始布局
    private View endView;

    /**
     * startY and endY hold the last raw screen Y seen for each tag, so each move applies only the
     * change since the previous event; eY is the screen Y of endView and is the lower limit for
     * both tags.
     */
    private int startY, endY, sY, eY;//手指按屏Y坐标
    /**
     * Guards the single read of endView's screen position, taken on the first press of either tag.
     */
    private boolean isFirst = true;//第一次
    private int tagHeight;//滑动时间标签的高度
    private int sTime, eTime;//歌词的开始时间，结束时间
    /**
     * The selected range as inclusive row indexes into krcLines; the default end of 4 gives five
     * rows and is clamped to the last row once lyrics load.
     */
    private int preFisrtSelect;//选中歌词的起始行
    private int preLastSelect = 4;//预计歌词末尾设置
    /**
     * begin and over are the vertical midpoints of the two tags in parent coordinates, first is
     * the list's top and itemHeight is the measured height of one row; together they map a tag
     * position to a row.
     */
    private int begin, over, first, itemHeight;//开始时间标签的中点，结束时间标签的中点

    private ImageView ivMusic;//动画提示伴奏
    private PracticeSongActivity activity;

    private String krcUrl;
    private List<KrcLine> krcLines;//歌词数据集合
    private PartLrcAdapter mAdapter;


    private ScrollView scrollView;
    private AnimationDrawable musicAnimation;
    /**
     * Number of parsed lyric lines, zero until lyrics load; it bounds every loop and clamp over
     * row indexes.
     */
    private int allCount;
    private final int scrollY = 5 * 2 + 2;


    public FragmentPracticePart() {
        super();
    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // Colours every row, red inside the inclusive range and white outside it. If a row
                // has no child view yet, for example before the list has laid it out, this pass
                // stops and retries after 200 ms.
                for (int i = 0; i < allCount; i++) {
                    View view = lrcLv.getChildAt(i - lrcLv.getFirstVisiblePosition());
                    if (view == null) {
                        handler.sendEmptyMessageDelayed(0, 200);
                        break;
                    }
                    PartLrcAdapter.ViewHolder holder = (PartLrcAdapter.ViewHolder) view.getTag();
                    if (i >= preFisrtSelect && i <= preLastSelect) {
                        holder.lrcTv.setTextColor(getResources().getColor(R.color.app_oher_red));
                    } else {
                        holder.lrcTv.setTextColor(Color.WHITE);
                    }
                }
                break;
            // Sent 100 ms after playSelected to give the karaoke view only the selected rows; the
            // i < allCount check keeps a stale end index from reading past the list.
            case 112:
                List<KrcLine> newLrcLists = new ArrayList<KrcLine>();
                for (int i = preFisrtSelect; i <= preLastSelect && i < allCount; i++) {
                    newLrcLists.add(krcLines.get(i));
                }
                lrcView.setLrcLists(newLrcLists);
                // State 1 when any lyrics were parsed, otherwise 0.
                lrcView.setLrcState(krcLines != null && krcLines.size() != 0 ? 1 : 00);
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practice_part;
    }

    @Override
    protected void initViews() {
        // The host must be a PracticeSongActivity or this cast throws; onClick uses it to stop
        // playback.
        activity = (PracticeSongActivity) getActivity();
        scrollView = (ScrollView) root.findViewById(R.id.part_sv);
        ivStart = (ImageView) root.findViewById(R.id.popupwindow_part_start);
        ivEnd = (ImageView) root.findViewById(R.id.popupwindow_part_end);
        lrcLv = (WrapListView) root.findViewById(R.id.popupwindow_part_lyric);
        endView = root.findViewById(R.id.end_view);
        ivMusic = (ImageView) root.findViewById(R.id.music_rhythm_iv);
        ivSelect = (ImageView) root.findViewById(R.id.reselect_iv);
        lrcView = (SKrcView) root.findViewById(R.id.part_lrcView);
        // These are the param objects the views themselves hold, so reapplying them in restoreView
        // requests a fresh layout at the positions they describe.
        startParam = (RelativeLayout.LayoutParams) ivStart.getLayoutParams();
        endParam = (RelativeLayout.LayoutParams) ivEnd.getLayoutParams();
        // The music icon's drawable must be an AnimationDrawable; playSelected and musicAnimation
        // start and stop it.
        musicAnimation = (AnimationDrawable) ivMusic.getDrawable();
    }

    @Override
    protected void initEvents() {
        ivSelect.setOnClickListener(this);

        //初始移动标签
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        ivStart.measure(w, h);
        tagHeight = ivStart.getMeasuredHeight();
        root.measure(w, h);

        ivStart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops ancestors such as the scroll view from taking over the drag, so the tag
                // keeps getting move events.
                ivStart.getParent().requestDisallowInterceptTouchEvent( true);//传递事件，TRUE事件不能传递，FALSE，事件可传递

                switch (event.getAction()) {
                    //按下动作
                    case MotionEvent.ACTION_DOWN:
                        startY = (int) event.getRawY();
                        // endView's screen position is read only on this first press, not on later
                        // ones.
                        if (isFirst) {
                            int[] location = new int[2];
                            endView.getLocationOnScreen(location);
                            eY = location[1];
                            isFirst = false;
                        }
                        LogUtils.w("TAG", "手指按下==sY:" + sY + ",eY:" + eY + ",startY" + startY);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.w("TAG", "手指离开屏幕");
                        break;
                    //移动上面时间标签
                    case MotionEvent.ACTION_MOVE:
                        int y = (int) event.getRawY();
                        LogUtils.w("TAG", "手指移动==y:" + y);
                        // Near the top of the screen (under 90 dp), each move event scrolls the
                        // scroll view up 5 dp instead of moving the tag.
                        if (y < DisplayUtil.dip2px(getActivity(), 90)) {
                            scrollView.scrollBy(0, -DisplayUtil.dip2px(getActivity(), 5));
                            break;
                        } else if (y <= eY - tagHeight * 3) {
                            int dy = y - startY;//变化量
                            int l = ivStart.getLeft();
                            int r = ivStart.getRight();
                            int t = ivStart.getTop();
                            int b = ivStart.getBottom();
                            // If the start tag's new bottom would pass the end tag's top, the end
                            // tag is pushed to sit 20 px below it, so start always stays above
                            // end.
                            if (b + dy > ivEnd.getTop()) {
                                ivEnd.layout(ivEnd.getLeft(),
                                        b + dy + 20,
                                        ivEnd.getRight(),
                                        ivEnd.getHeight() + b + dy + 20);
                            }
                            ivStart.layout(l, t + dy, r, b + dy);
                            // begin is the start tag's midpoint after the move and over is the end
                            // tag's midpoint; the row indexes come from these two values.
                            begin = b + dy - ivStart.getHeight() / 2;
                            over = ivEnd.getTop() + ivEnd.getHeight() / 2;

                            first = lrcLv.getTop();
                            // itemHeight stays 0 when no lyrics loaded, and the indexes are then
                            // left as they were rather than divided by zero.
                            if (itemHeight > 0) {
                                // Example: list top 100, row height 60, begin 250 and over 430
                                // give rows 150/60 = 2 and 330/60 = 5; with four lines the end is
                                // clamped to 3.
                                preFisrtSelect = (begin - first) / itemHeight;
                                preLastSelect = (over - first) / itemHeight;
                            }
                            // Both indexes are clamped to the last row.
                            if (preLastSelect > allCount - 1) {
                                preLastSelect = allCount - 1;
                            }
                            if (preFisrtSelect > allCount - 1) {
                                preFisrtSelect = Math.max(allCount - 1, 0);
                            }

                            LogUtils.w("TAG", "开始标签顶部位置：" + (t + dy) + ",");
                            // Schedules the colouring pass for the new range.
                            handler.sendEmptyMessage(0);

                            // Resets the reference point so the next move adds only its own
                            // change.
                            startY = (int) event.getRawY();

                        }
                        break;
                }

                return true;
            }
        });

        ivEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ivEnd.getParent().requestDisallowInterceptTouchEvent(true);//传递事件，TRUE事件不能传递，FALSE，事件可传递

                switch (event.getAction()) {
                    //按下动作
                    case MotionEvent.ACTION_DOWN:
                        if (isFirst) {
                            int[] location = new int[2];
                            endView.getLocationOnScreen(location);
                            eY = location[1];
                            isFirst = false;
                        }
                        endY = (int) event.getRawY();
                        LogUtils.w("TAG", "手指按下==sY:" + sY + ",eY:" + eY + ",endY" + endY);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.w("TAG", "手指离开屏幕");
                        break;
                    //移动下面时间标签
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        LogUtils.w("TAG", "手指移动==y:" + y);
                        // Above 125 dp the end tag ignores the move; within one tag height of
                        // endView, each move scrolls the scroll view down 5 dp instead.
                        if (y < DisplayUtil.dip2px(getActivity(), 125)) {
                            break;
                        } else if (y > eY - tagHeight) {
                            scrollView.scrollBy(0, DisplayUtil.dip2px(getActivity(), 5));
                            break;
                        } else {
                            int dy = y - endY;//变化量
                            int l = ivEnd.getLeft();
                            int r = ivEnd.getRight();
                            int t = ivEnd.getTop();
                            int b = ivEnd.getBottom();
                            // Mirrors the start-tag rule: if the end tag's new top would rise
                            // above the start tag's bottom, the start tag is pushed so that it
                            // ends 20 px above it.
                            if (t + dy < ivStart.getBottom()) {
                                ivStart.layout(ivStart.getLeft(),
                                        t + dy - ivStart.getHeight() - 20,
                                        ivStart.getRight(),
                                        t + dy - 20);
                            }
                            ivEnd.layout(l, t + dy, r, b + dy);
                            // The start midpoint is read again from the start tag, which may just
                            // have been pushed.
                            begin = ivStart.getBottom() - ivStart.getHeight() / 2;
                            over = t + dy + ivEnd.getHeight() / 2;

                            first = lrcLv.getTop();
                            if (itemHeight > 0) {
                                preFisrtSelect = (begin - first) / itemHeight;
                                preLastSelect = (over - first) / itemHeight;
                            }
                            if (preLastSelect > allCount - 1) {
                                preLastSelect = allCount - 1;
                            }
                            if (preFisrtSelect > allCount - 1) {
                                preFisrtSelect = Math.max(allCount - 1, 0);
                            }
                            handler.sendEmptyMessage(0);
                            endY = (int) event.getRawY();

                        }
                        break;
                }

                return true;
            }
        });

    }

    @Override
    protected void initData() {
        // The lyrics path comes from the "krcUrl" argument given to the fragment.
        krcUrl = getArguments().getString("krcUrl");
        showLrc(krcUrl);
    }

    /**
     * 解析歌词
     */
    private void showLrc(String lrcUrl) {
        // Exceptions from parsing or setup are caught and printed rather than thrown.
        try {
            if (lrcUrl != null) {
                krcLines = KrcParse.setKrcPath(krcUrl, false);
                lrcView.setLrcLists(krcLines);
                lrcView.setLrcState(krcLines.size() != 0 ? 1 : 00);
                if (krcLines != null && krcLines.size() > 0) {
                    mAdapter = new PartLrcAdapter(getActivity());
                    mAdapter.setLrcLists(krcLines);
                    lrcLv.setAdapter(mAdapter);
                    allCount = krcLines.size();
                    // Caps the default five-row selection for songs with fewer lines.
                    if (preLastSelect > allCount - 1) preLastSelect = allCount - 1;
                    View view = mAdapter.getView(0, null, lrcLv);
                    view.measure(0, 0);
                    itemHeight = view.getMeasuredHeight();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Start time of the given row, which should be the first selected row; the value is also kept
     * in sTime, and the index must lie within krcLines.
     */
    public int getsTime(int preFisrtSelect) {
        sTime = krcLines.get(preFisrtSelect).getLineTime().getStartTime();
        return sTime;
    }

    /**
     * The row's end time is its start plus its span; for example, start 12000 and span 3500 give
     * 15500. The value is also kept in eTime.
     */
    public int geteTime(int preLastSelect) {
        int startTime = krcLines.get(preLastSelect).getLineTime().getStartTime();
        int dtime = krcLines.get(preLastSelect).getLineTime().getSpanTime();
        eTime = startTime + dtime;
        return eTime;
    }


    /**
     * Index of the line being sung, counted from the first selected row.
     */
    int currentLine = 0;

    public int getPreFisrtSelect() {
        return preFisrtSelect;
    }

    public int getPreLastSelect() {
        return preLastSelect;
    }

    /**
     * 确认选择部分后开始播放歌词
     */
    public void startPlay() {
        // Hides the drag tags and narrows the adapter to the selected rows, so adapter positions
        // from here on count from preFisrtSelect; updateLrc relies on that offset.
        ivStart.setVisibility(View.GONE);
        ivEnd.setVisibility(View.GONE);
        List<KrcLine> newLrcLists = new ArrayList<>();
        for (int i = preFisrtSelect; i <= preLastSelect && i < allCount; i++) {
            newLrcLists.add(krcLines.get(i));
        }
        if (mAdapter != null) {
            mAdapter.setLrcLists(newLrcLists);
            mAdapter.setCurrentLine(0);
        }
    }

    /**
     * 开始练唱
     */
    public void playSelected() {
        // Swaps the row picker for the karaoke view and starts the accompaniment animation; the
        // selected rows reach that view 100 ms later through message 112.
        lrcView.setVisibility(View.VISIBLE);
        ivSelect.setVisibility(View.VISIBLE);

        ivMusic.setVisibility(View.VISIBLE);
        musicAnimation.start();
        scrollView.setVisibility(View.INVISIBLE);

        handler.sendEmptyMessageDelayed(112, 100);
    }

    /**
     * 开始切换伴奏动画
     *
     * @param tag 0表示停止，其他表示播放
     */
    public void musicAnimation(int tag) {
        if (tag == 0) {
            musicAnimation.stop();
        } else {
            musicAnimation.start();
        }
    }

    public void updateLrc(int current) {
        // Finds the selected row whose range [start, start + span) contains current. Example: with
        // rows 3 to 6 selected and current inside row 5, currentLine becomes 2. If no row matches,
        // the previous currentLine is kept.
        for (int i = preFisrtSelect; i <= preLastSelect; i++) {
            int stime = krcLines.get(i).getLineTime().getStartTime();
            int ftime = krcLines.get(i).getLineTime().getSpanTime();
            if (stime + ftime > current && stime <= current) {
                currentLine = i - preFisrtSelect;
                break;
            }
        }
        if (mAdapter != null)
            mAdapter.setCurrentLine(currentLine);
        // Posting runs the scroll on the UI thread after pending work; the header count is added
        // because setSelection counts header views.
        lrcLv.post(new Runnable() {
            @Override
            public void run() {
                lrcLv.requestFocusFromTouch();
                lrcLv.setSelection(lrcLv.getHeaderViewsCount() + currentLine);
            }
        });
        LogUtils.w("TAG", "currentLine:" + currentLine);
    }

    /**
     * Passes the playback time to the karaoke view so it can move its highlight.
     */
    public void updateLrcView(int currentTime) {
        lrcView.changeCurrent(currentTime);
    }

    public void restoreView() {
        // Acts only once lyrics have loaded. It returns the full list to the adapter, resets the
        // range to rows 0 to 4 (fewer for short songs), restores the tags' saved layout, scrolls
        // to the top and schedules a colouring pass.
        if (mAdapter != null) {
            mAdapter.setLrcLists(krcLines);
            preFisrtSelect = 0;
            preLastSelect = Math.min(4, allCount - 1);
            ivStart.setVisibility(View.VISIBLE);
            ivEnd.setVisibility(View.VISIBLE);
            ivStart.setLayoutParams(startParam);
            ivEnd.setLayoutParams(endParam);
            scrollView.scrollTo(0, 0);
            handler.sendEmptyMessageDelayed(0, 200);
        }
        LogUtils.w("tag", "preFisrtSelect:" + preFisrtSelect + ",preLastSelect" + preLastSelect);
    }

    /**
     * Returns to the picking view without stopping playback; the reselect button's onClick does
     * the same and also calls the activity's stopAll.
     */
    public void reselect() {
        scrollView.setVisibility(View.VISIBLE);
        ivMusic.setVisibility(View.INVISIBLE);
        lrcView.setVisibility(View.GONE);
        ivSelect.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Colours the rows shortly after resume, giving the list time to lay out first.
        handler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reselect_iv:
                scrollView.setVisibility(View.VISIBLE);
                ivMusic.setVisibility(View.INVISIBLE);
                lrcView.setVisibility(View.GONE);
                ivSelect.setVisibility(View.GONE);
                activity.stopAll();
                break;
        }
    }
}

/*
 * Shows a screen with a banner pager that pages by itself and three horizontal rows of song cards.
 * Each part is filled from a network response or, if the request fails, from a cached copy of the
 * last good response. Two asynchronous okhttp requests store their parsed results in fields and
 * post message codes to the inherited handler. handMsg then rebuilds the rows (0), shows the
 * server's error text (1) or rebuilds the banner (10). A background thread posts page indices to
 * viewHandler while isContinue is true, and the touch and page-change listeners also read and
 * write its shared state. Tapping a card copies that card's row into five parallel lists, which
 * are passed with the tapped index to the detail screen.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.DensityUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Banner;
import com.talrivik.tosing.module.entry.OriginIndex;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.origin.adapter.AdvAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 创作页面
 */

public class FragmentOrigin extends BaseFragment implements View.OnClickListener {

    String SP_KEY = "originbanner";
    private RelativeLayout show_banner;//banner 展示
    RelativeLayout tosing_right;//开始唱歌
    HomeActivity mHomeActivity;
    private ImageView bt_back;//返回键
    private TextView top_text;//返回键旁边的文字
    TextView tosing_text;//唱嗨（文字）
    private TextView rebo, top, shoufa;//热播，top，首发 (文字)
    ImageView microphone;//唱嗨 麦克风图片

    // 轮播图代码
    private ViewPager advPager = null;
    /**
     * Pages of the banner pager. The same list object is handed to every AdvAdapter, and
     * initViewPagerFun clears and refills it before it builds a new adapter.
     */
    List<ImageView> advPics = new ArrayList<ImageView>();
    /**
     * Holds one dot per banner page. whatOption and GuidePageChangeListener both use its child
     * count as the page count, so the dots and advPics must stay the same length.
     */
    ViewGroup vGroup;// 用来放置小圆点
    /**
     * Volatile because the touch listener writes it on the UI thread while the banner thread reads
     * it in its loop. It is false while a finger is down or moving on the pager, which pauses
     * automatic paging.
     */
    private volatile boolean isContinue = true;//轮播图轮播的boolean
    /**
     * At most one paging thread is kept. initViewPagerFun and onDestroy interrupt it and drop the
     * reference before anything else happens.
     */
    private Thread advThread;
    /**
     * Index of the next banner page to post. The banner thread advances it and onPageSelected
     * overwrites it, so an atomic is used across the two threads.
     */
    private AtomicInteger what = new AtomicInteger(0);//atomicInteger轮播图
    /**
     * One drawable serves as the loading stub, the image for an empty URL, the image on a failed
     * load, and the single page shown when there are no banners.
     */
    private int ImageOnFail = R.mipmap.origin_banner;
    /**
     * Screen width times 9/16, using integer division. A 1080 px wide screen gives 9720 / 16 =
     * 607, with the .5 dropped.
     */
    private int rowheight = 0;//高度
    /**
     * Screen width in pixels. Every card, counter and banner size below is derived from it.
     */
    private int rowWidth = 0;//宽度

    private Animation shake;//摇晃动画
    private Animation mAnimIn;//麦克风启动动画
    /**
     * Written on the okhttp callback thread and read only after a message has been handled, so the
     * views are never touched from the network thread.
     */
    List<OriginIndex> listorigin = null;//首页歌曲
    /**
     * Set by getShowBanner's callbacks and handed to initViewPagerFun when message 10 is handled.
     */
    List<Banner> listbanner = null;//轮播图

    /**
     * The five lists are parallel: index i in each of them describes the same song. getIntentData
     * clears and refills them on every tap, and the same list objects are put into each Intent.
     */
    private ArrayList<String> ycvipids = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();


    @Override
    //布局
    protected int getLayoutId() {
        return R.layout.fragment_origin;
    }

    /**
     * 监听
     */
    @Override
    protected void initEvents() {
    }

    /**
     * Binds the views, sizes the banner box, wires the click listeners, gives the pager an adapter
     * over the still-empty advPics, and starts the microphone entrance animation. It has no
     * network work; that is left to initData.
     */
    @Override
    protected void initViews() {
        mHomeActivity = (HomeActivity) getActivity();

        rowWidth = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        // Same 16:9 ratio as the banner box below. For example, 720 px wide gives 405 px high.
        rowheight = (rowWidth * 9 / 16);

        bt_back = ((ImageView) root.findViewById(R.id.back_last));//左上角返回键
        top_text = ((TextView) root.findViewById(R.id.center_text));//返回键旁边的文字

        advPager = ((ViewPager) root.findViewById(R.id.vp_banner));      //轮播图
        vGroup = ((ViewGroup) root.findViewById(R.id.viewGroup));//序列

        rebo = ((TextView) root.findViewById(R.id.tv_rebo));     //热播
        top = ((TextView) root.findViewById(R.id.tv_top));       //top
        shoufa = ((TextView) root.findViewById(R.id.tv_shoufa));//首发
        show_banner = ((RelativeLayout) root.findViewById(R.id.rl_show_banner));//banner 展示
        // The banner box spans the full screen width and is 9/16 of it in height, so banner images
        // keep a 16:9 frame on any screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowWidth, (rowWidth) * 9 / 16);
        show_banner.setLayoutParams(params);//赋值 banner展示高度


        tosing_right = ((RelativeLayout) root.findViewById(R.id.rl_tosing_right));//唱歌页面入口
        tosing_text = ((TextView) root.findViewById(R.id.iv_tosing_text));       //唱歌（文 字）
        microphone = ((ImageView) root.findViewById(R.id.iv_microphone));       //唱歌 麦克风（图片）
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(rowWidth / 4, rowWidth * 6 / 16);


        mAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.origin_tosing_in_from_right);//麦克风 启动动画
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.origin_tosing_shake);//麦克风 晃动动画

        rebo_list = (LinearLayout) root.findViewById(R.id.ll_rebo_music_list);
        top_list = (LinearLayout) root.findViewById(R.id.ll_top_music_list);
        shoufa_list = (LinearLayout) root.findViewById(R.id.ll_shoufa_music_list);

        hsv_rebo_list = (HorizontalScrollView) root.findViewById(R.id.hzts_rebo_music_list);
        hsv_top_list = (HorizontalScrollView) root.findViewById(R.id.hzts_top_music_list);
        hsv_shoufa_list = (HorizontalScrollView) root.findViewById(R.id.hzts_shoufa_music_list);

        rebo.setOnClickListener(this);
        top.setOnClickListener(this);
        shoufa.setOnClickListener(this);
        tosing_right.setOnClickListener(this);

        // The pager gets an adapter before any banner data arrives. initViewPagerFun later
        // replaces it with one built over the refilled list.
        advPager.setAdapter(new AdvAdapter(advPics));//显示轮播图
        top_text.setText("热听社区");//标题文字
        bt_back.setVisibility(View.GONE);//隐藏左上角的返回键

        // Started last, after tosing_right and microphone are bound, because the animation and its
        // end listener use both of them.
        toSingAnimation();//开始唱歌页面动画
    }


    /**
     * 数据
     */
    @Override
    protected void initData() {
        // The two requests run at the same time and their callbacks may come back in either order.
        // Each callback posts its own message code, so the banner and the rows are redrawn
        // independently.
        getShowBanner();//获取轮播图
        getOriginIndex();//获取创作页面下面的歌曲列表
    }

    /**
     * Public entry point that sends the same two requests as initData, refreshing the banner and
     * all three rows.
     */
    public void getinitData() {
        getShowBanner();//获取轮播图
        getOriginIndex();//获取创作页面下面的歌曲列表
    }

    /**
     * type picks the row (1, 2 or 3) and postion is the tapped card's index in that row. For
     * example, tapping the third card of the type 2 row sends every song of topOrigin plus postion
     * 2. The receiving screen must read the same extra keys, including the key spelled postion.
     */
    public void startMusic(int postion, int type) {
        getIntentData(type);
        Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ycvipids", ycvipids);
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        intent.putExtras(bundle);
        intent.putExtra("postion", postion);
        startActivity(intent);
    }

    /**
     * Rebuilds the five lists from one row's songs, in list order, so the tapped index lines up
     * with the detail screen's data. An unknown type leaves all five lists empty. The matching
     * OriginIndex must be non-null, because getList is called without a check. That holds for
     * tapped cards, since a row only gets cards after its data was read.
     */
    public void getIntentData(int type) {
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();
        switch (type) {
            case 1:
                for (int i = 0; i < reboOrigin.getList().size(); i++) {
                    // The scratch fields id, musictype, name, singerName and ycvipid are
                    // overwritten for each song. After the loop they hold the last song's values.
                    id = reboOrigin.getList().get(i).getId();
                    musictype = reboOrigin.getList().get(i).getType();
                    name = reboOrigin.getList().get(i).getName();
                    singerName = reboOrigin.getList().get(i).getYcVipName();
                    ycvipid = reboOrigin.getList().get(i).getYcVipId();
                    ycvipids.add(ycvipid);
                    ids.add(id);
                    types.add(musictype);
                    names.add(name);
                    singerNames.add(singerName);
                }
                break;
            case 2:
                for (int i = 0; i < topOrigin.getList().size(); i++) {
                    id = topOrigin.getList().get(i).getId();
                    musictype = topOrigin.getList().get(i).getType();
                    name = topOrigin.getList().get(i).getName();
                    singerName = topOrigin.getList().get(i).getYcVipName();
                    ycvipid = topOrigin.getList().get(i).getYcVipId();
                    ycvipids.add(ycvipid);
                    ids.add(id);
                    types.add(musictype);
                    names.add(name);
                    singerNames.add(singerName);
                }
                break;
            case 3:
                for (int i = 0; i < sfOrigin.getList().size(); i++) {
                    id = sfOrigin.getList().get(i).getId();
                    musictype = sfOrigin.getList().get(i).getType();
                    name = sfOrigin.getList().get(i).getName();
                    singerName = sfOrigin.getList().get(i).getYcVipName();
                    ycvipid = sfOrigin.getList().get(i).getYcVipId();
                    ycvipids.add(ycvipid);
                    ids.add(id);
                    types.add(musictype);
                    names.add(name);
                    singerNames.add(singerName);
                }
                break;
            default:
                break;
        }
        if (id == null || id.length() <= 0) {

        }
    }

    //唱歌入口的进场动画，结束后麦克风开始晃动
    public void toSingAnimation() {
        // When the entrance animation on tosing_right ends, the listener starts the shake on the
        // microphone image. The two animations therefore run one after the other, not together.
        tosing_right.setAnimation(mAnimIn);
        tosing_right.startAnimation(mAnimIn);
        mAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                microphone.startAnimation(shake);    //  开启动画
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Each of the four views opens its own screen without extras. Clicks from any other view id do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_tosing_right:
                intent = new Intent(getActivity(), TypeIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_rebo:
                intent = new Intent(getActivity(), HotBroadcastActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_top:
                intent = new Intent(getActivity(), TopOriginalActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_shoufa:
                intent = new Intent(getActivity(), FirstPublishActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    /**
     * Row containers that the three set*HoriListView methods empty and refill with cards.
     */
    private LinearLayout rebo_list;
    private LinearLayout top_list;
    private LinearLayout shoufa_list;

    private LinearLayout top_music_list;

    /**
     * Each of the three is picked out of a parsed response by its code string. Each stays null
     * until a parse contains that code. A later parse that lacks the code leaves the old value in
     * place.
     */
    OriginIndex reboOrigin = null;//热播
    OriginIndex sfOrigin = null;//首发
    OriginIndex topOrigin = null;//top

    /**
     * 热播数据
     */
    private void setReBoHoriListView() {
        int size;
        try {
            size = reboOrigin.getList().size();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        rebo_list.removeAllViews();
        int contentWidth = rowWidth - DensityUtil.dip2px(getActivity(), 40);
        for (int i = 0; i < size; i++) {
            View itemlayout = LayoutInflater.from(getActivity()).inflate(R.layout.orginindexlayout, null);
            ImageView item = null;
            TextView songname = null;
            TextView singname = null;
            TextView typemv = null;
            TextView listen_count = null;
            TextView flower_count = null;
            TextView comment_count = null;
            TextView share_count = null;
            LinearLayout layout = null;

            try {
                item = (ImageView) itemlayout.findViewById(R.id.image_bg);
                songname = (TextView) itemlayout.findViewById(R.id.tv_song_name);
                singname = (TextView) itemlayout.findViewById(R.id.tv_singer_name);
                typemv = (TextView) itemlayout.findViewById(R.id.adapter_topmusic_tag);
                listen_count = (TextView) itemlayout.findViewById(R.id.tv_listen_count);
                flower_count = (TextView) itemlayout.findViewById(R.id.tv_flower_count);
                comment_count = (TextView) itemlayout.findViewById(R.id.tv_comment_count);
                share_count = (TextView) itemlayout.findViewById(R.id.tv_share_count);
                layout = (LinearLayout) itemlayout.findViewById(R.id.rl_bottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemlayout == null) {
                break;
            }
            // The card image is the screen width minus 30 dp, with a 16:9 height. If 30 dp came to
            // 90 px on a 1080 px screen, that is 990 by 990 * 9 / 16 = 556 px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowWidth - DensityUtil.dip2px(
                    getActivity(), 30), (rowWidth - DensityUtil.dip2px(getActivity(), 30)) * 9 / 16);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(rowWidth - DensityUtil.dip2px(
                    getActivity(), 20), (rowWidth - DensityUtil.dip2px(getActivity(), 20)) * 9 / 16);
            // The first card gets 10 dp on the left and 5 dp on the right, the last gets 5 dp and
            // 10 dp, and the others get 5 dp on both sides. Neighbouring cards end up 10 dp apart,
            // with a 10 dp edge at each end of the row. A single card takes the i == 0 branch.
            if (i < size) {// 左右边距设置
                if (i == 0) {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                } else if (i == (size - 1)) {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                } else {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                }
            }
            // Only params is applied to the image. It sets the card's width and therefore how far
            // the horizontal scroll goes.
            item.setLayoutParams(params);
            // The four counters share one LayoutParams instance, each a quarter of the screen
            // width minus 80 dp. For example, 1080 px minus 240 px gives 840 / 4 = 210 px each.
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) listen_count.getLayoutParams();
            params3.width = ((rowWidth - DensityUtil.dip2px(getActivity(), 80)) / 4);
            listen_count.setLayoutParams(params3);
            flower_count.setLayoutParams(params3);
            comment_count.setLayoutParams(params3);
            share_count.setLayoutParams(params3);

            itemlayout.setTag(i);
            Bundle b = new Bundle();
            b.putString("aid", i + "");
            // Each listener captures its own copy of the loop index, so each card reports its own
            // position to startMusic.
            final int finalI = i;
            itemlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startMusic(finalI, 1);
                }
            });
            // Formatting errors in any counter are printed and skipped, so the card is still
            // filled and added.
            try {
                SongDataNumb.shownum2view(reboOrigin.getList().get(i).getBfnum(), listen_count);
                SongDataNumb.shownum2view(reboOrigin.getList().get(i).getXhnum(), flower_count);
                SongDataNumb.shownum2view(reboOrigin.getList().get(i).getPlnum(), comment_count);
                SongDataNumb.shownum2view(reboOrigin.getList().get(i).getZfnum(), share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Loads the album image asynchronously with the shared placeholder. The card is added
            // right away, before the image arrives.
            getImageViewLoa(item, reboOrigin.getList().get(i).getImgAlbumUrl(), ImageOnFail);
            songname.setText(reboOrigin.getList().get(i).getName());
            singname.setText("--" + reboOrigin.getList().get(i).getYcVipName());
            // The song's type must be non-null here. Only the exact string video shows the tag;
            // any other value hides it.
            if (reboOrigin.getList().get(i).getType().equals("video")) {
                typemv.setVisibility(View.VISIBLE);
            } else {
                typemv.setVisibility(View.GONE);
            }
            // Cards are appended in list order, so the nth child matches index n passed to
            // startMusic.
            rebo_list.addView(itemlayout);
        }
    }

    private HorizontalScrollView hsv_rebo_list;
    private HorizontalScrollView hsv_shoufa_list;
    private HorizontalScrollView hsv_top_list;

    /**
     * top数据
     */
    private void setTopHoriListView() {
        int size = 0;
        try {
            size = topOrigin.getList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        top_list.removeAllViews();
        if (size < 1) {
            return;
        }
        for (int i = 0; i < size; i++) {
            View itemlayout = LayoutInflater.from(getActivity()).inflate(R.layout.orginindexlayout, null);
            ImageView item = null;
            TextView songname = null;
            TextView singname = null;
            TextView typemv = null;
            TextView listen_count = null;
            TextView flower_count = null;
            TextView comment_count = null;
            TextView share_count = null;

            try {
                item = (ImageView) itemlayout.findViewById(R.id.image_bg);
                songname = (TextView) itemlayout.findViewById(R.id.tv_song_name);
                singname = (TextView) itemlayout.findViewById(R.id.tv_singer_name);
                typemv = (TextView) itemlayout.findViewById(R.id.adapter_topmusic_tag);
                listen_count = (TextView) itemlayout.findViewById(R.id.tv_listen_count);
                flower_count = (TextView) itemlayout.findViewById(R.id.tv_flower_count);
                comment_count = (TextView) itemlayout.findViewById(R.id.tv_comment_count);
                share_count = (TextView) itemlayout.findViewById(R.id.tv_share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemlayout == null) {
                return;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowWidth - DensityUtil.dip2px(getActivity(), 30), (rowWidth - DensityUtil.dip2px(getActivity(), 30)) * 9 / 16);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(rowWidth - DensityUtil.dip2px(getActivity(), 20), (rowWidth - DensityUtil.dip2px(getActivity(), 20)) * 9 / 16);
            if (i < size) {
                if (i == 0) {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                } else if (i == (size - 1)) {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                } else {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                }
            }
            item.setLayoutParams(params);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) listen_count.getLayoutParams();
            params3.width = ((rowWidth - DensityUtil.dip2px(getActivity(), 80)) / 4);
            listen_count.setLayoutParams(params3);
            flower_count.setLayoutParams(params3);
            comment_count.setLayoutParams(params3);
            share_count.setLayoutParams(params3);

            itemlayout.setTag(i);
            Bundle b = new Bundle();
            b.putString("aid", i + "");
            final int finalI = i;
            itemlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startMusic(finalI, 2);
                }
            });
            try {
                SongDataNumb.shownum2view(topOrigin.getList().get(i).getBfnum(), listen_count);
                SongDataNumb.shownum2view(topOrigin.getList().get(i).getXhnum(), flower_count);
                SongDataNumb.shownum2view(topOrigin.getList().get(i).getPlnum(), comment_count);
                SongDataNumb.shownum2view(topOrigin.getList().get(i).getZfnum(), share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The image and text are read again from the list by index, so each card shows the
            // same song that its click will open.
            getImageViewLoa(item, topOrigin.getList().get(i).getImgAlbumUrl(), ImageOnFail);
            songname.setText(topOrigin.getList().get(i).getName());
            singname.setText("--" + topOrigin.getList().get(i).getYcVipName());
            if (topOrigin.getList().get(i).getType().equals("video")) {
                typemv.setVisibility(View.VISIBLE);
            } else {
                typemv.setVisibility(View.GONE);
            }
            top_list.addView(itemlayout);
        }
    }

    /**
     * Scratch fields shared with getIntentData. They hold one song's values at a time while the
     * lists are rebuilt.
     */
    String id;
    String musictype;
    String name;
    String singerName;
    String ycvipid;

    /**
     * 首发数据
     */
    private void setShouFaHoriListView() {
        int size = 0;
        try {
            size = sfOrigin.getList().size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shoufa_list.removeAllViews();
        for (int i = 0; i < size; i++) {
            View itemlayout = LayoutInflater.from(getActivity()).inflate(R.layout.orginindexlayout, null);
            ImageView item = null;
            TextView songname = null;
            TextView singname = null;
            TextView typemv = null;
            TextView listen_count = null;
            TextView flower_count = null;
            TextView comment_count = null;
            TextView share_count = null;

            try {
                item = (ImageView) itemlayout.findViewById(R.id.image_bg);
                songname = (TextView) itemlayout.findViewById(R.id.tv_song_name);
                singname = (TextView) itemlayout.findViewById(R.id.tv_singer_name);
                typemv = (TextView) itemlayout.findViewById(R.id.adapter_topmusic_tag);
                listen_count = (TextView) itemlayout.findViewById(R.id.tv_listen_count);
                flower_count = (TextView) itemlayout.findViewById(R.id.tv_flower_count);
                comment_count = (TextView) itemlayout.findViewById(R.id.tv_comment_count);
                share_count = (TextView) itemlayout.findViewById(R.id.tv_share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemlayout == null) {
                break;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowWidth - DensityUtil.dip2px(
                    getActivity(), 30), (rowWidth - DensityUtil.dip2px(getActivity(), 30)) * 9 / 16);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(rowWidth - DensityUtil.dip2px(
                    getActivity(), 20), (rowWidth - DensityUtil.dip2px(getActivity(), 20)) * 9 / 16);
            if (i < size) {// 左右边距设置
                if (i == 0) {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 10), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                } else if (i == (size - 1)) {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 10), 0);
                } else {
                    params.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                    params2.setMargins(DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5), 0);
                }
            }
            item.setLayoutParams(params);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) listen_count.getLayoutParams();
            params3.width = ((rowWidth - DensityUtil.dip2px(getActivity(), 80)) / 4);
            listen_count.setLayoutParams(params3);
            flower_count.setLayoutParams(params3);
            comment_count.setLayoutParams(params3);
            share_count.setLayoutParams(params3);

            itemlayout.setTag(i);
            Bundle b = new Bundle();
            b.putString("aid", i + "");
            final int finalI = i;
            itemlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startMusic(finalI, 3);
                }
            });
            try {
                SongDataNumb.shownum2view(sfOrigin.getList().get(i).getBfnum(), listen_count);
                SongDataNumb.shownum2view(sfOrigin.getList().get(i).getXhnum(), flower_count);
                SongDataNumb.shownum2view(sfOrigin.getList().get(i).getPlnum(), comment_count);
                SongDataNumb.shownum2view(sfOrigin.getList().get(i).getZfnum(), share_count);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Loads the album image with the same fallback drawable, so a missing or failing URL
            // still leaves a picture on the card.
            getImageViewLoa(item, sfOrigin.getList().get(i).getImgAlbumUrl(), ImageOnFail);
            songname.setText(sfOrigin.getList().get(i).getName());
            singname.setText("--" + sfOrigin.getList().get(i).getYcVipName());
            if (sfOrigin.getList().get(i).getType().equals("video")) {
                typemv.setVisibility(View.VISIBLE);
            } else {
                typemv.setVisibility(View.GONE);
            }
            shoufa_list.addView(itemlayout);
        }
    }

    /**
     * Message codes come from the network callbacks. Views are changed only here, never inside
     * those callbacks. Codes this switch does not list, such as -1, fall through to default and do
     * nothing.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // All three rows are rebuilt together from whatever the three OriginIndex fields
                // hold, including values kept from an earlier parse.
                setReBoHoriListView();
                setTopHoriListView();
                setShouFaHoriListView();
                break;
            case 1:
                // responsemsg is shared by both requests, so this shows the text of whichever
                // request wrote it last.
                toast(responsemsg);
                break;
            case 10:
                // Any non-null list, even an empty one, goes to initViewPagerFun, which shows the
                // default page for an empty list.
                if (listbanner != null && !listbanner.equals("")) {
                    initViewPagerFun(listbanner);
                } else {
                    initViewPagerFun(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Written on a callback thread just before message 1 is sent.
     */
    String responsemsg = null;

    /**
     * 请求首页歌曲列表
     */
    private void getOriginIndex() {

        String deviceid = AppUtil.getdeviceid(getActivity()) + "";
        OriginrNet.api_originIndex(getActivity(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                // The cache is written only after a successful parse, so this replays the last
                // body that produced a non-null list. With no cache, only the -1 message is sent
                // and the rows keep whatever they show.
                String data = SharedPrefManager.getInstance().getCacheApioriginIndex();
                if (data != null && !data.equals("")) {
                    listorigin = OriginIndex.arrayOriginIndexFromData(data, "data");
                    if (listorigin != null && !listorigin.equals("")) {
                        for (int i = 0; i < listorigin.size(); i++) {
                            // Codes are compared with equals on getCode, so a song group without a
                            // code would throw. A code that appears twice leaves the later group
                            // in the field, and unknown codes are ignored.
                            if (listorigin.get(i).getCode().equals("rbyc")) {
                                reboOrigin = listorigin.get(i);
                            } else if (listorigin.get(i).getCode().equals("ycphb")) {
                                topOrigin = listorigin.get(i);
                            } else if (listorigin.get(i).getCode().equals("ycsf")) {
                                sfOrigin = listorigin.get(i);
                            }
                        }
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // okhttp's body string can be read only once per response, so it is kept in data
                // and reused for parsing and caching.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    listorigin = OriginIndex.arrayOriginIndexFromData(data, "data");
                    if (listorigin != null && !listorigin.equals("")) {
                        for (int i = 0; i < listorigin.size(); i++) {
                            if (listorigin.get(i).getCode().equals("rbyc")) {
                                reboOrigin = listorigin.get(i);
                            } else if (listorigin.get(i).getCode().equals("ycphb")) {
                                topOrigin = listorigin.get(i);
                            } else if (listorigin.get(i).getCode().equals("ycsf")) {
                                sfOrigin = listorigin.get(i);
                            }
                        }
                        // Stored before message 0 is posted, so a later failed request can fall
                        // back to this body.
                        SharedPrefManager.getInstance().cacheApioriginIndex(data);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 请求轮播图
     */
    private void getShowBanner() {
        String deviceid = AppUtil.getdeviceid(getActivity()) + "";
        OriginrNet.api_originbanan(getActivity(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                String data = SharedPrefManager.getInstance().getCacheApioriginBanner();
                if (data != null && !data.equals("")) {
                    listbanner = Banner.arrayBannerFromData(data, "data");

                    if (listbanner != null) {
                        handler.sendEmptyMessageDelayed(10, 100);
                    } else {
                        LogUtils.sysout("没有保存数据");
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    listbanner = Banner.arrayBannerFromData(data, "data");

                    if (listbanner != null) {
                        handler.sendEmptyMessageDelayed(10, 100);
                        SharedPrefManager.getInstance().cacheApioriginBanner(data);
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 初始化轮播图。并开启线程
     */
    private void initViewPagerFun(List<Banner> info) {
        if (advThread != null) {
            advThread.interrupt();
            advThread = null;
        }
        vGroup.removeAllViews();
        advPics.clear();
        // With no banners, a single placeholder page and one focused dot are shown. No click,
        // touch or page-change listener is attached, and no paging thread is started.
        if (info == null || info.isEmpty()) {
            ImageView img = (ImageView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.playimagelayout, null);
            img.setBackgroundResource(R.mipmap.origin_banner);
            advPics.add(img);
            ImageView iv = new ImageView(getActivity());
            // Dots are a fixed 20 by 20 px with 5 px padding. They are not scaled by density.
            iv.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
            iv.setPadding(5, 5, 5, 5);
            iv.setBackgroundResource(R.drawable.banner_dian_focus);
            iv.setTag(0);
            vGroup.addView(iv);
            advPager.removeAllViews();
            advPager.setAdapter(new AdvAdapter(advPics));
            return;
        }
        int size = info.size();

        for (int i = 0; i < size; i++) {
            ImageView img = (ImageView) LayoutInflater.from(getActivity()).inflate(
                    R.layout.playimagelayout, null);
            // The page carries its Banner as its tag.
            img.setTag(info.get(i));
            setBannerClick(img);
            advPics.add(img);
            // advPics was cleared above, so index i is the image that was just added.
            getImageViewLoa(advPics.get(i), info.get(i).getImg(), ImageOnFail);
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
            iv.setPadding(5, 5, 5, 5);
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.banner_dian_focus);
            } else {
                iv.setBackgroundResource(R.drawable.banner_dian_blur);
            }
            // The dot's tag is its index, which onPageSelected uses to find it.
            iv.setTag(i);
            vGroup.addView(iv);

        }

        advPager.removeAllViews();
        advPager.setAdapter(new AdvAdapter(advPics));
        advPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Returns false so the pager still gets the events and can be swiped. DOWN and MOVE pause
        // automatic paging; UP and every other action resume it.
        advPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        advThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs until the thread is interrupted. whatOption restores the interrupt
                // flag when sleep is cut short, so this check sees it and the thread ends.
                while (!Thread.currentThread().isInterrupted()) {
                    if (isContinue) {
                        // The thread only posts a page index. viewHandler's handleMessage moves
                        // the pager, so the thread itself never touches views.
                        viewHandler.sendEmptyMessage(what.get());
                        whatOption();
                    }
                }
            }
        });
        advThread.start();
    }

    /**
     * 轮播
     */
    private void whatOption() {
        // Advance the page index and wrap it by the number of dots in vGroup, which
        // initViewPagerFun keeps equal to the number of pages. With 3 dots the sequence runs 0, 1,
        // 2, then 3 is past 2, so 3 - 3 gives 0 again. The thread then waits 2500 ms before it
        // posts the next page, and an interrupt cuts that wait short and ends the loop.
        what.incrementAndGet();
        int size = vGroup.getChildCount();
        if (what.get() > size - 1) {
            what.getAndAdd(-size);
        }
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Interrupting the paging thread before super.onDestroy stops it from posting page changes to
     * a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (advThread != null) {
            advThread.interrupt();
            advThread = null;
        }
        super.onDestroy();
    }

    /**
     * Every banner page opens the same screen. The Banner stored in the view's tag is not read
     * here.
     */
    private void setBannerClick(ImageView img) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent01 = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(newIntent01);
            }
        });
    }

    /**
     * Only onPageSelected does work. It keeps the dots and the shared page index in step with the
     * page on screen.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Storing the selected page in what lets a manual swipe decide which page automatic
            // paging posts next.
            what.getAndSet(pos);
            int size = vGroup.getChildCount();
            // Every dot is first set to focused and then set back to blurred unless it is the
            // selected page, so only the dot tagged pos stays focused. findViewWithTag matches the
            // boxed Integer tags set in initViewPagerFun.
            for (int i = 0; i < size; i++) {
                ((ImageView) vGroup.findViewWithTag(i)).setBackgroundResource(R.drawable.banner_dian_focus);
                if (pos != i) {
                    ((ImageView) vGroup.findViewWithTag(i))
                            .setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }
    }

    /**
     * msg.what carries a page number, not a message type. Values are in 0 to page count minus 1,
     * because whatOption wraps them.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            advPager.setCurrentItem(msg.what);

            super.handleMessage(msg);
        }
    };

    /**
     * Builds display options for each call. One drawable serves as stub, empty-URL image and
     * failure image, and caching in memory and on disk is turned on. RGB_565 stores 2 bytes per
     * pixel instead of 4, so a 990 by 556 image takes about 1.1 MB instead of 2.2 MB.
     */
    public void getImageViewLoa(ImageView mImageView, String imageUrl, int ImageOnFail) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(ImageOnFail)
                .showImageForEmptyUri(ImageOnFail)
                .showImageOnFail(ImageOnFail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }
}

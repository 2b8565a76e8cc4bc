/*
 * Shows the original-music home screen: a 16:9 banner pager above three two-column grids of works
 * (hot, ranking, first release). initData configures the grids and fires two requests, one for
 * banners and one for the grouped index. Their callbacks parse the JSON into fields and post
 * message codes to the inherited handler, and handMsg builds the views on codes 0 and 10 and
 * toasts the server message on code 1. When a request fails, each callback re-parses the last
 * successful response cached in SharedPrefManager. Tapping a grid item copies that grid's list
 * into five parallel string lists and opens OriginDetailsActivity at the tapped position.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.common.view.Indicator;
import com.talrivik.tosing.common.view.SpaceItemDecoration;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.base.BaseMusicFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.Banner;
import com.talrivik.tosing.module.entry.OriginIndex;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;
import com.talrivik.tosing.module.ui.origin.adapter.AdvAdapter;
import com.talrivik.tosing.module.ui.origin.adapter.WorkAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.typemusic.TypeIndexActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 首页
 */
public class FragmentOriginNew extends BaseMusicFragment implements View.OnClickListener, AdapterListListener<List<OriginIndex.ListBean>> {
    private ImageView bt_back;
    private TextView top_text;
    private ScrollView scrollView;
    private ViewPager advPager;
    private Indicator indicator;
    /**
     * Pages for the banner pager; initViewPagerFun clears and refills it on every build, then
     * hands it to a new AdvAdapter.
     */
    private List<ImageView> advPics = new ArrayList<>();
    private RelativeLayout show_banner;
    /**
     * Screen width in pixels, read once in initViews and used to size the banner area.
     */
    private int rowWidth;

    private TextView rebo, top, shoufa; //热播、排行、首发
    private RecyclerView hotRv, topRv, newRv;

    /**
     * mAnimIn slides the right-hand button in; shake runs on the microphone only after mAnimIn
     * ends, as wired in toSingAnimation.
     */
    private Animation shake, mAnimIn;
    RelativeLayout tosing_right;
    TextView tosing_text;
    ImageView microphone;


    //原创首页
    private String responsemsg;
    /**
     * Parsed banner list, written by getShowBanner's callbacks and read when message 10 is
     * handled.
     */
    List<Banner> listbanner;
    List<OriginIndex> listorigin;
    /**
     * Picked out of listorigin by group code: "rbyc" fills reboOrigin, "ycphb" fills topOrigin and
     * "ycsf" fills sfOrigin.
     */
    OriginIndex reboOrigin, topOrigin, sfOrigin;
    private WorkAdapter hotAdapter, topAdapter, newAdapter;
    /**
     * Scratch values overwritten on each loop pass in getIntentData; only the lists below keep the
     * results.
     */
    private String id, musictype, name, singerName, ycvipid;
    /**
     * Five parallel lists where index i in every list describes the same work; both getIntentData
     * overloads clear and refill them, and startMusic sends them to the details screen.
     */
    private ArrayList<String> ycvipids = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();

    @Override
    public void handMsg(Message msg) {
        // Codes come from the network callbacks: 0 after the index is parsed (sent with a 1000 ms
        // delay), 1 after a non-zero return code, and 10 after banners are parsed (sent with a 100
        // ms delay).
        switch (msg.what) {
            // Builds only the groups that are set. Each is only assigned when its code appears in the
            // index response, so a missing group leaves that field null or holding an earlier
            // load.
            case 0:
                //热播
                if (reboOrigin != null) {
                    // A new adapter is created on each load and replaces the grid's old one;
                    // passing this fragment as listener routes item taps to click.
                    hotAdapter = new WorkAdapter(getActivity());
                    hotAdapter.setDataList(reboOrigin.getList());
                    hotAdapter.setListener(this);
                    hotRv.setAdapter(hotAdapter);
                }
                //排行
                if (topOrigin != null) {
                    topAdapter = new WorkAdapter(getActivity());
                    topAdapter.setDataList(topOrigin.getList());
                    topAdapter.setListener(this);
                    topRv.setAdapter(topAdapter);
                }
                //首发
                if (sfOrigin != null) {
                    newAdapter = new WorkAdapter(getActivity());
                    newAdapter.setDataList(sfOrigin.getList());
                    newAdapter.setListener(this);
                    newRv.setAdapter(newAdapter);
                }
                break;
            case 1:
                // responsemsg is shared by both requests, so this shows whichever message was
                // stored last.
                toast(responsemsg);
                break;
            case 10:
                initViewPagerFun(listbanner);
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_origin_new;
    }

    @Override
    protected void initViews() {
        // rowWidth must be set before the banner params below use it.
        rowWidth = SuperPlayerUtils.getScreenWidth(getActivity());
        bt_back = (ImageView) root.findViewById(R.id.back_last);
        top_text = (TextView) root.findViewById(R.id.center_text);
        scrollView = (ScrollView) root.findViewById(R.id.work_sv);
        advPager = (ViewPager) root.findViewById(R.id.vp_banner);
        indicator = (Indicator) root.findViewById(R.id.work_indicator);
        show_banner = (RelativeLayout) root.findViewById(R.id.rl_show_banner);
        // Height is width * 9 / 16 with integer division; for example, a 1080 px wide screen gives
        // 9720 / 16 = 607 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rowWidth, rowWidth * 9 / 16);
        show_banner.setLayoutParams(params);
        rebo = (TextView) root.findViewById(R.id.tv_rebo);
        top = (TextView) root.findViewById(R.id.tv_top);
        shoufa = (TextView) root.findViewById(R.id.tv_shoufa);
        hotRv = (RecyclerView) root.findViewById(R.id.hzts_rebo_music_list);
        topRv = (RecyclerView) root.findViewById(R.id.hzts_top_music_list);
        newRv = (RecyclerView) root.findViewById(R.id.hzts_shoufa_music_list);
        tosing_right = (RelativeLayout) root.findViewById(R.id.rl_tosing_right);
        tosing_text = (TextView) root.findViewById(R.id.iv_tosing_text);
        microphone = (ImageView) root.findViewById(R.id.iv_microphone);
        // Both animations must be loaded before toSingAnimation runs, because it starts mAnimIn
        // and its listener starts shake.
        mAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.origin_tosing_in_from_right);
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.origin_tosing_shake);

        top_text.setText(R.string.hot_community);
        bt_back.setVisibility(View.GONE);


        toSingAnimation();


    }

    @Override
    public int setId() {
        return R.id.top_choose_floating2;
    }

    @Override
    protected void initEvents() {
        // The three section headers and the right-hand button all go to this fragment's onClick,
        // which switches on the view id.
        rebo.setOnClickListener(this);
        top.setOnClickListener(this);
        shoufa.setOnClickListener(this);
        tosing_right.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each grid gets its own GridLayoutManager because RecyclerView does not allow one layout
        // manager to be attached to two lists. Each grid uses two columns with 10 dp spacing
        // converted to pixels.
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 2);
        GridLayoutManager manager2 = new GridLayoutManager(getActivity(), 2);
        GridLayoutManager manager3 = new GridLayoutManager(getActivity(), 2);
        hotRv.setLayoutManager(manager1);
        hotRv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(getActivity(), 10)));
        topRv.setLayoutManager(manager2);
        topRv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(getActivity(), 10)));
        newRv.setLayoutManager(manager3);
        newRv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(getActivity(), 10)));

        //原创数据
        getShowBanner();
        // The two requests run independently, so banners and grids can arrive in either order.
        getOriginIndex();


        // With nested scrolling off, the grids move with the enclosing ScrollView instead of
        // scrolling on their own.
        hotRv.setNestedScrollingEnabled(false);
        topRv.setNestedScrollingEnabled(false);
        newRv.setNestedScrollingEnabled(false);
    }


    /**
     * Re-runs only the two requests. Calling initData again would add a second item decoration to
     * each grid and double the spacing.
     */
    public void getinitData() {
        getShowBanner();
        getOriginIndex();
    }

    @Override
    public void click(int opt, int position, List<OriginIndex.ListBean> item) {
        switch (opt) {
            case 1:
                getIntentData(item);
                startMusic(position);
                break;
        }

    }

    /**
     * A null or empty list leaves the lists as they were, so startMusic would then send the
     * previous contents.
     */
    private void getIntentData(List<OriginIndex.ListBean> item) {
        if (item != null && item.size() > 0) {
            ycvipids.clear();
            ids.clear();
            types.clear();
            names.clear();
            singerNames.clear();
            // For a three-item list, every parallel list ends up with size 3, and index 1 in each
            // describes the second work.
            for (int i = 0; i < item.size(); i++) {
                id = item.get(i).getId();
                musictype = item.get(i).getType();
                name = item.get(i).getName();
                singerName = item.get(i).getYcVipName();
                ycvipid = item.get(i).getYcVipId();
                ycvipids.add(ycvipid);
                ids.add(id);
                types.add(musictype);
                names.add(name);
                singerNames.add(singerName);
            }

        }
    }

    //点击item，跳转到新页面，开始播放音乐
    public void startMusic(int postion) {
        Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the activity in a new task context, as a non-activity
        // context would require.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //传递值
        Bundle bundle = new Bundle();

        bundle.putStringArrayList("ycvipids", ycvipids);
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        intent.putExtras(bundle);
        //点击哪个item
        intent.putExtra("postion", postion);
        startActivity(intent);
    }

    /**
     * Fills the lists from one group: 1 is hot, 2 is ranking and 3 is first release. Any other
     * value leaves all five lists empty. The chosen group field must be non-null before this is
     * called.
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
        }
    }

    /**
     * The listener is attached right after startAnimation; it still catches the end event because
     * the animation runs on later frames.
     */
    public void toSingAnimation() {
        tosing_right.setAnimation(mAnimIn);
        tosing_right.startAnimation(mAnimIn);
        mAnimIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                microphone.startAnimation(shake);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Loads banner data. On failure it posts -1, which handMsg does not handle here, and then
     * falls back to cached JSON, so a cached banner set still shows offline.
     */
    private void getShowBanner() {
        OriginrNet.api_originbanan(getActivity(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                String data = SharedPrefManager.getInstance().getCacheApioriginBanner();
                // The cache holds the raw JSON of the last successful response that parsed into a
                // non-null list; it is written in onResponse below.
                if (data != null && !data.equals("")) {
                    listbanner = Banner.arrayBannerFromData(data, "data");   //获取缓存banner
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
                // string() reads and consumes the whole OkHttp body, so data is the only copy used
                // for both parsing and caching.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                //解析第一层json的响应码
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    //缓存banner数据
                    listbanner = Banner.arrayBannerFromData(data, "data");
                    if (listbanner != null) {
                        handler.sendEmptyMessageDelayed(10, 100);
                        // The cache is only written after a response that parsed into a non-null
                        // list.
                        SharedPrefManager.getInstance().cacheApioriginBanner(data);
                    }
                } else {
                    // The text is stored here. Message 1 is what shows it as a toast.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Loads the grouped index. It follows the same success, cache and error flow as getShowBanner,
     * but message 0 builds the three grids.
     */
    private void getOriginIndex() {
        OriginrNet.api_originIndex(getActivity(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                String data = SharedPrefManager.getInstance().getCacheApioriginIndex();
                if (data != null && !data.equals("")) {
                    listorigin = OriginIndex.arrayOriginIndexFromData(data, "data");
                    if (listorigin != null && !listorigin.equals("")) {
                        for (int i = 0; i < listorigin.size(); i++) {
                            // A group whose code matches none of the three is ignored. If a code
                            // appears twice, the later group overwrites the earlier one.
                            if (listorigin.get(i).getCode().equals("rbyc")) {
                                reboOrigin = listorigin.get(i);
                            } else if (listorigin.get(i).getCode().equals("ycphb")) {
                                topOrigin = listorigin.get(i);
                            } else if (listorigin.get(i).getCode().equals("ycsf")) {
                                sfOrigin = listorigin.get(i);
                            }
                        }
                        // Message 0 is sent even if no group matched, and handMsg then skips any
                        // null group.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                //解析第一层json的响应码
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
                        // The whole raw response is cached so the failure path can re-parse it
                        // with the same parser and key.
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
     * With n > 1 banners, the indicator shows n positions and n pages are built. A single banner
     * hides the indicator and builds one page. A null or empty list hides the indicator and shows
     * one default image page with no click handler.
     */
    private void initViewPagerFun(List<Banner> list) {
        if (list != null && list.size() > 0) {
            int size = list.size();
            if (size > 1) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setCount(size);
            } else {
                indicator.setVisibility(View.GONE);
            }
            advPics.clear();
            for (int i = 0; i < size; i++) {
                // Each page is a fresh inflate with no parent, so it can be added to the pager by
                // AdvAdapter.
                ImageView img = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.playimagelayout, null);
                setBannerClick(img);
                advPics.add(img);
                // Each page loads its banner's image URL, with R.mipmap.origin_banner passed as
                // the image resource argument.
                ImageLoader.getImageViewLoad(advPics.get(i), list.get(i).getImg(), R.mipmap.origin_banner);
            }
        } else {
            indicator.setVisibility(View.GONE);
            advPics.clear();
            ImageView defaultImage = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.playimagelayout, null);
            defaultImage.setBackgroundResource(R.mipmap.origin_banner);
            advPics.add(defaultImage);
        }
        // A new adapter is set on each rebuild, so the pager shows the current advPics contents.
        advPager.setAdapter(new AdvAdapter(advPics));
    }

    /**
     * Every banner page opens InviteFriendActivity, whatever the banner's own data holds.
     */
    private void setBannerClick(ImageView img) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //邀请好友
                Intent newIntent01 = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(newIntent01);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Switches on the four view ids registered in initEvents. Each opens its own screen
        // without passing any data.
        switch (v.getId()) {
            case R.id.rl_tosing_right:
                //跳转到分类页面
                Intent intent = new Intent(getActivity(), TypeIndexActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_rebo:
                //跳转到热播页面
                Intent reboIntent = new Intent(getActivity(), HotBroadcastActivity.class);
                startActivity(reboIntent);
                break;
            case R.id.tv_top:
                //跳转到排行页面
                Intent topIntent = new Intent(getActivity(), TopOriginalActivity.class);
                startActivity(topIntent);
                break;
            case R.id.tv_shoufa:
                //跳转到首发页面
                Intent shoufaIntent = new Intent(getActivity(), FirstPublishActivity.class);
                startActivity(shoufaIntent);
                break;
        }

    }
}

/*
 * Shows another user's profile page and the settings this user keeps about that person. One info
 * request fills the string fields and posts code 0. Code 0 renders the header and, when the
 * returned hisBlack flag is "1", starts three separate list requests: originals, reposts and
 * albums. Each list reply posts its own code (1, 2 or 3001), which builds one fragment and sets
 * one flag, and the reply handled last installs the tab adapter. Follow, remark name and the three
 * drawer switches send requests whose OkHttp callbacks run off the UI thread; they update shared
 * fields and post numeric codes, and handMsg makes every resulting view change. The background
 * image is blurred on a worker thread and posted back to its view.
 */
package com.talrivik.tosing.module.ui.personal;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.ImageUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CustomEditText;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.common.view.SwitchView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.Album;
import com.talrivik.tosing.module.entry.HisInfo;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.diyVedio.net.DiyVedioNet;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalWorkAdapter;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentHisAlbum;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentHisWorks;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentHisWorksOther;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the header and drawer buttons, and the switch listener for the
 * three drawer switches, so every user action is routed through this one activity.
 */
public class HisHomeActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener {
    /**
     * Server values stored as strings; the switch flags and hisBlack are compared against "0" and
     * "1". These fields are written on network threads and read later in handMsg.
     */
    String userId, hisId, imghead, hisLevel, hisName, hisSex, isAttention, isUnLookHis, isUnLooKMine, isBlack, remarkName, signature;
    String levelImg, levelName;
    String homeImgUrl;
    String hisBlack;
    private int attens, fans;
    User user;
    private ImageView back, icon, edit, mybg, level_tag_image;
    private TextView name, rank, sign, attenNum, fansNum, attention;
    private ViewPager viewPager;
    private TextView visit_count, all_count, level_tag;
    /**
     * isalbum, isOrigin and isTrans record which of the three list replies have been handled;
     * isAttened mirrors the follow state and decides whether a tap on the follow button follows or
     * unfollows.
     */
    boolean isalbum, isOrigin, isTrans, isAttened;
    private ImageView person_sex;

    TextView tvName;

    private DrawerLayout drawerLayout;
    private ImageView drawBack;
    private SwitchView his, mine, blacklist;
    private TextView title, right_text;
    private View dialogView;
    RelativeLayout top;

    /**
     * Handles the codes posted by the network callbacks: 0 renders the profile, 1/2/3001 deliver
     * tab data, 3 is a follow change, 4/5/6 and 40/50/60 turn switches on or off, 70 is a saved
     * remark, and negative codes show failure toasts.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {

            case 0:
                // The list requests start only when hisBlack is exactly "1". For any other value,
                // including null, the tabs and the ViewPager stay empty.
                if (hisBlack != null&&hisBlack.equals("1")) { // 他没有拉黑我
                    getOriginWork();
                    getTransWork();
                    getAlbumData();
                }

                // 背景图
                if (homeImgUrl != null && !homeImgUrl.equals("")) {
                    // setIcon does not show the URL's image directly; it passes through setBg, so
                    // the header shows a blurred version of it.
                    setIcon(mybg, homeImgUrl);
                }

                // 他的头像
                ImageLoader.getImageViewLoad(icon, imghead, R.drawable.default_icon);

                // 他的备注名
                if (remarkName != null && !"".equals(remarkName)) {
                    // The remark name takes priority over the real name. It is also placed in the
                    // drawer's edit box and selected, so typing replaces it at once.
                    name.setText(remarkName);

                    editText.setText(remarkName);
                    editText.selectAll();
                } else {
                    name.setText(hisName);

                }

                // 他的等级
                rank.setText("Lv." + hisLevel);

                // 他的性别
                if ("1".equals(hisSex)) {
                    getResources().getDrawable(R.drawable.male);
                    // Only "1" selects the male icon; "0", null or any other value shows the
                    // female icon.
                    person_sex.setImageResource(R.drawable.male);
                } else {
                    getResources().getDrawable(R.drawable.female);
                    person_sex.setImageResource(R.drawable.female);
                }

                // 他的徽章
                level_tag.setText(levelName);
                // Loads the badge image, with a local badge drawable used as the placeholder.
                ImageLoader.getImageViewLoad(level_tag_image, levelImg, R.mipmap.qc_level_tag01);

                // 签名
                if (signature != null && !signature.equals("")) {
                    // A fixed placeholder signature is shown when the server sends null or an
                    // empty string.
                    sign.setText(signature);
                } else {
                    sign.setText("我在想一个很有意思的签名~~");
                }

                // 关注
                if ("".equals(isAttention)) {
                    // Only an empty string counts as not followed. Null or any other value takes
                    // the followed branch, which also shows the edit button.
                    isAttened = false;
                    attention.setText("关注TA");
                    attention.setBackgroundResource(R.drawable.shape_his_attention_bg);
                } else {
                    isAttened = true;
                    attention.setText("已关注");
                    attention.setBackgroundResource(R.drawable.shape_his_attention_gray_bg);
                    // The edit button opens the settings drawer, so the drawer can only be opened
                    // once the user follows this person.
                    edit.setVisibility(View.VISIBLE);
                }

                attenNum.setText("关注" + attens);
                fansNum.setText("粉丝" + fans);
                // The drawer header always shows the real name, even when the page header shows a
                // remark name.
                tvName.setText(hisName);

                // 仅他能看到我的设置
                if ("1".equals(isUnLookHis)) {
                    // The switches are the inverse of the flags: "1" turns a switch off and "0"
                    // turns it on. Any other value leaves the switch as it is. toggleToOn and
                    // toggleToOff keep the same mapping when they save changes.
                    his.setOpened(false);
                } else if ("0".equals(isUnLookHis)) {
                    his.setOpened(true);
                }

                // 仅我可以看到他的设置
                if ("1".equals(isUnLooKMine)) {
                    mine.setOpened(false);
                } else if ("0".equals(isUnLooKMine)) {
                    mine.setOpened(true);
                }

                // 加入黑名单的设置
                if ("1".equals(isBlack)) {
                    blacklist.setOpened(false);
                } else if ("0".equals(isBlack)) {
                    blacklist.setOpened(true);
                }

                //今日访客，打败。。。。
                try {
                    // The getters are wrapped so that any exception here, for example from missing
                    // visitor data, is only logged and the rest of the header stays filled.
                    visit_count.setText("今日访客：" + hisInfo.getTodayFkNum() + " 打败了全国" + hisInfo.getFkBfb() + "的用户");
                    all_count.setText("访客总计：" + hisInfo.getAllFkNum());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Builds the originals fragment. Type 0 matches the tag that setTabText uses to update
            // this tab's title.
            case 1:
                fragmnetWorks0 = new FragmentHisWorks(0, originList, 2, hisId);
                origin = "TA的作品(" + originNum + ")";
                isOrigin = true;
                // The three replies can arrive in any order. For example, if code 1 arrives first,
                // then 3001, then 2, only the handling of code 2 finds all three flags true. The
                // titles and fragments are still added in the fixed order originals, reposts,
                // albums.
                if (isTrans && isOrigin && isalbum) {
                    list.add(origin);
                    list.add(transmit);
                    list.add(album);
                    fragments.add(fragmnetWorks0);
                    fragments.add(fragmnetWorks1);
                    fragments.add(mFragmnetHisAlbum);
                    // fragments and list are passed as parallel lists: entry i of list is the tab
                    // title for entry i of fragments.
                    workAdapter = new PersonalWorkAdapter(getSupportFragmentManager(), fragments, list);
                    viewPager.setAdapter(workAdapter);
                    workAdapter.notifyDataSetChanged();
                    // Called after setAdapter so that the tabs are created from the adapter's page
                    // titles.
                    tab.setupWithViewPager(viewPager);
                }

                break;
            case 2:
                // Builds the reposts fragment; type 2 matches setTabText's tag 2.
                fragmnetWorks1 = new FragmentHisWorksOther(2, transList, 2, hisId);
                transmit = "TA的转发(" + transNum + ")";
                isTrans = true;
                if (isTrans && isOrigin && isalbum) {
                    list.add(origin);
                    list.add(transmit);
                    list.add(album);
                    fragments.add(fragmnetWorks0);
                    fragments.add(fragmnetWorks1);
                    fragments.add(mFragmnetHisAlbum);
                    workAdapter = new PersonalWorkAdapter(getSupportFragmentManager(), fragments, list);
                    viewPager.setAdapter(workAdapter);
                    workAdapter.notifyDataSetChanged();
                    tab.setupWithViewPager(viewPager);
                }
                break;
            case 3:
                // The same code 3 follows both a follow and an unfollow success. arg1 carries the
                // state the request set (1 followed, 0 not followed), and the local state takes it.
                if (msg.arg1 == 0) {
                    isAttened = false;
                    attention.setText("关注TA");
                    attention.setBackgroundResource(R.drawable.shape_his_attention_bg);
                    toast("已取消关注");
                    // Hides the edit button again, matching the rule in code 0 that the drawer is
                    // only reachable while following.
                    edit.setVisibility(View.GONE);
                } else {
                    isAttened = true;
                    attention.setText("已关注");
                    attention.setBackgroundResource(R.drawable.shape_his_attention_gray_bg);
                    edit.setVisibility(View.VISIBLE);
                    toast("关注成功");
                }
                break;

            // getAlbumData posts this code 1000 ms after its reply arrives, whether or not
            // albumList was parsed.
            case 3001:

                mFragmnetHisAlbum = new FragmentHisAlbum(3, albumList, 2, hisId);
                // albumNum stays 0 if the album reply could not be parsed into an object.
                album = "TA的相册(" + albumNum + ")";
                isalbum = true;
                if (isTrans && isOrigin && isalbum) {
                    list.add(origin);
                    list.add(transmit);
                    list.add(album);
                    fragments.add(fragmnetWorks0);
                    fragments.add(fragmnetWorks1);
                    fragments.add(mFragmnetHisAlbum);
                    workAdapter = new PersonalWorkAdapter(getSupportFragmentManager(), fragments, list);
                    viewPager.setAdapter(workAdapter);
                    workAdapter.notifyDataSetChanged();
                    tab.setupWithViewPager(viewPager);
                }

                break;

            // 仅他能看到我的设置
            case 4:
                // Posted only after the server accepted "0" for the first flag, so the switch
                // shows the confirmed state.
                his.setOpened(true);
                break;

            // 仅我能看到他的设置
            case 5:
                mine.setOpened(true);
                break;

            // 加入黑名单的设置
            case 6:
                // A confirmation dialog shown once blacklisting succeeds. Its text names the
                // person by remark name when there is one, otherwise by real name.
                Dialog dialog = new Dialog(HisHomeActivity.this, R.style.AlertDialogStyle);
                dialog.setContentView(R.layout.dialog_function_quchangbi);
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_text);
                if (remarkName != null && !"".equals(remarkName)) {
                    textView.setText("“" + remarkName + "”已加入黑名单，你可以在“个人中心--设置--黑名单”中移除TA，恢复TA的歌友身份。");
                } else {
                    textView.setText("“" + hisName + "”已加入黑名单，你可以在“个人中心--设置--黑名单”中移除TA，恢复TA的歌友身份。");
                }
                dialog.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Tapping outside the dialog also dismisses it, as well as the confirm button.
                dialog.setCanceledOnTouchOutside(true);
                // Turns the blacklist switch on, matching isBlack now being "0".
                blacklist.setOpened(true);
                break;

            // 他看不到我
            case 40:
                // Posted after the server accepted "1" for the first flag; the switch goes off,
                // following the inverse mapping.
                his.setOpened(false);
                break;

            // 我看不到他
            case 50:
                mine.setOpened(false);
                break;
            // 取消黑名单
            case 60:
                // Posted after the server accepted "1" for the blacklist flag.
                blacklist.setOpened(false);
                toast("已取消黑名单");
                break;

            case 70:
                // saveName's callback sets the remarkName field before posting 70, so the header
                // shows the name the server confirmed.
                name.setText(remarkName);
                toast("保存成功");
                break;
            // Code -1 is posted when a follow request or an unfollow request fails at the network
            // level.
            case -1:// 服务器异常，关注失败
                toast("服务器异常，关注失败");
                break;
            case -2://服务器异常，取消关注失败
                toast("服务器异常，取消关注失败");
                break;
            case -3:
                // Codes -3, -4 and -5 come from network failures of the settings saves for the
                // first switch, the second switch, and the blacklist switch or the remark name.
                toast("服务器异常，设置失败");
                break;
            case -4:
                toast("服务器异常，设置失败");
                break;
            case -5:
                toast("服务器异常，设置失败");
                break;
            default:
                break;
        }
    }


    /**
     * 更新标签页标题
     */
    public void setTabText(int tag) {
        // Each call decrements the count first, then builds the title. For example, originNum 5
        // with tag 0 gives the title "TA的作品(4)" and leaves originNum at 4. Tag 3 drops the count
        // from the album title completely.
        if (tag == 0) {
            origin = "TA的作品(" + --originNum + ")";
        } else if (tag == 2) {
            transmit = "TA的转发(" + --transNum + ")";
        } else if (tag == 3) {
            album = "TA的相册";
        }
        // Rebuilds the same list object that was given to the adapter, in the same order as the
        // fragments. This assumes workAdapter already exists, which is only true after all three
        // list replies have been handled.
        list.clear();
        list.add(origin);
        list.add(transmit);
        list.add(album);
        // Notifying the adapter and setting up the tabs again makes the TabLayout read the new
        // titles.
        workAdapter.notifyDataSetChanged();
        tab.setupWithViewPager(viewPager);
    }


    FragmentHisWorks fragmnetWorks0;
    FragmentHisWorksOther fragmnetWorks1;
    FragmentHisAlbum mFragmnetHisAlbum;
    PersonalWorkAdapter workAdapter;
    private TabLayout tab;
    /**
     * These defaults are replaced in cases 1, 2 and 3001 before any tab is created, because the
     * tabs are only built after all three of those cases have run.
     */
    private String origin = "TA的原创（20）";
    private String transmit = "TA的转发（20）";
    private String album = "TA的相册";
    /**
     * The pages and tab titles, filled only once all three list replies are in.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_home);
        // Views must be found before listeners are attached, and before initData's reply can reach
        // handMsg, which writes to those views, including editText.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        person_sex = (ImageView) findViewById(R.id.im_person_sex);
        level_tag_image = (ImageView) findViewById(R.id.im_level_tag_image);
        level_tag = (TextView) findViewById(R.id.tv_level_tag);
        drawerLayout = (DrawerLayout) findViewById(R.id.his_activity_dl);
        back = (ImageView) findViewById(R.id.his_activity_ivBack);
        icon = (ImageView) findViewById(R.id.his_activity_icon);
        name = (TextView) findViewById(R.id.his_activity_name);
        rank = (TextView) findViewById(R.id.his_activity_rank);
        edit = (ImageView) findViewById(R.id.his_activity_edit);
        sign = (TextView) findViewById(R.id.his_activity_sign);
        attenNum = (TextView) findViewById(R.id.his_activity_attention);
        fansNum = (TextView) findViewById(R.id.his_activity_fans);
        tab = (TabLayout) findViewById(R.id.his_activity_tl);
        viewPager = (ViewPager) findViewById(R.id.his_activity_vp);

        drawBack = (ImageView) findViewById(R.id.back_last);
        right_text = (TextView) findViewById(R.id.back_next_left);

        visit_count = (TextView) findViewById(R.id.tv_visit_count);
        all_count = (TextView) findViewById(R.id.tv_all_count);

        title = (TextView) findViewById(R.id.center_text);
        attention = (TextView) findViewById(R.id.his_activity_atten);

        his = (SwitchView) findViewById(R.id.his_edit_sv1);
        mine = (SwitchView) findViewById(R.id.his_edit_sv2);
        blacklist = (SwitchView) findViewById(R.id.his_edit_sv3);

        mybg = (ImageView) findViewById(R.id.personal_activity_mybg);

        top = (RelativeLayout) findViewById(R.id.his_activity_llTop);
        // Measuring with UNSPECIFIED gives the header its natural size, without waiting for a
        // layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        top.measure(w, h);
        int width = top.getMeasuredWidth();
        int height = top.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top.getLayoutParams();
        params.width = top.getMeasuredWidth();
        // The header height is set to two thirds of its measured width; for example, a width of
        // 1080 gives a height of 720.
        params.height = top.getMeasuredWidth() * 2 / 3;
        top.setLayoutParams(params);

        title.setText("编辑");
        right_text.setText("保存");
        right_text.setVisibility(View.VISIBLE);
        // A single inflated view is shared by the unfollow and blacklist confirmation dialogs.
        // That is why it is detached from its old parent before each reuse.
        dialogView = LayoutInflater.from(this).inflate(R.layout.quchang_alertdialog, null);

        tvName = (TextView) findViewById(R.id.his_edit_name);
        // editText is declared further down the class; handMsg fills it with the remark name.
        editText = (CustomEditText) findViewById(R.id.his_edit_remark);
    }

    private void initEvent() {
        right_text.setOnClickListener(this);
        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        attention.setOnClickListener(this);
        drawBack.setOnClickListener(this);

        // The three switches report through toggleToOn and toggleToOff, and the view id tells
        // which switch changed.
        his.setOnStateChangedListener(this);
        mine.setOnStateChangedListener(this);
        blacklist.setOnStateChangedListener(this);
    }

    HisInfo hisInfo;
    List<OriginWorkNew.ResultsBean> originList, transList;
    /**
     * Totals from the list replies, used in the tab titles; setTabText decrements originNum and
     * transNum.
     */
    int originNum, albumNum, transNum;

    private void initData() {
        // With no logged-in user, userId stays null and the info request is still sent with it.
        user = BaseApplication.getUser_2();
        if (user != null) {
            userId = user.getId();
        }
        // The person to show is passed in the launching intent under the extra "hisId".
        hisId = getIntent().getStringExtra("hisId");
        PersonalNet.api_HisInfo(userId, hisId, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure on a background thread, so the toast is moved to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        toast("TA的信息数据异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can only be read once, so it is kept in data for both the code check
                // and the parsing.
                String data = response.body().string();

                LogUtils.sysout("原创作品数据:" + data);

                // Only code 0 is handled. Any other code, or a JSONException, leaves the page
                // unfilled without a message.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 获取数据成功
                    try {
                        JSONObject jdata = new JSONObject(data);
                        JSONObject dt = jdata.getJSONObject("data");
                        hisInfo = HisInfo.objectFromData(dt.toString());

                        // 获得他的头像
                        imghead = hisInfo.getImgHead();
                        // 获得他的等级
                        hisLevel = hisInfo.getLevel();
                        // 获得他的名字
                        hisName = hisInfo.getName();
                        // 获得他的性别
                        hisSex = hisInfo.getSex();
                        // 获得他是否被关注
                        isAttention = hisInfo.getDxId();
                        // 获得他的关注和粉丝数量
                        attens = hisInfo.getGznum();
                        fans = hisInfo.getFsnum();

                        // The three switch flags are kept because every settings save sends all of
                        // them, and the unchanged ones must go back with their current values.
                        isUnLookHis = hisInfo.getUnlook();
                        isUnLooKMine = hisInfo.getUnhelook();
                        isBlack = hisInfo.getBlack();

                        // 他的备注名
                        remarkName = hisInfo.getBzname();

                        // 他的签名
                        signature = hisInfo.getRemark();

                        // 背景图
                        homeImgUrl = hisInfo.getHomeImgUrl();

                        hisBlack = hisInfo.getHisBlack();//判断对方是否拉黑我
                        levelImg = hisInfo.getLevelImg();
                        levelName = hisInfo.getLevelName();

                        // Posted only after every field has been assigned, so handMsg reads a
                        // complete set of values.
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        List<String> list = new ArrayList<>();
        list.add(origin);
        list.add(transmit);
    }

    /**
     * Requests the originals list, passing "1" as the second argument as the reposts and albums
     * requests also do. A successful reply posts code 1.
     */
    public void getOriginWork() {
        PersonalNet.api_OriginWork(hisId, "1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toast("TA的原创数据异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();

                LogUtils.sysout("原创作品数据:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 获取数据成功
                    try {
                        JSONObject jdata = new JSONObject(data);
                        JSONObject dt = jdata.getJSONObject("data");
                        OriginWorkNew originWork = OriginWorkNew.objectFromData(dt.toString());
                        // originList feeds the fragment, and originNum, the server's total, feeds
                        // the tab title.
                        originList = originWork.getResults();
                        originNum = originWork.getTotal();
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as getOriginWork, but fills transList and transNum and posts code 2.
     */
    public void getTransWork() {
        PersonalNet.api_TransWork(hisId, "1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toast("TA的转发数据异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();

                LogUtils.sysout("转发作品数据:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 获取数据成功
                    try {
                        JSONObject jdata = new JSONObject(data);
                        JSONObject dt = jdata.getJSONObject("data");
                        OriginWorkNew originWork = OriginWorkNew.objectFromData(dt.toString());
                        transList = originWork.getResults();
                        transNum = originWork.getTotal();
                        handler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Requests the album list. The progress dialog is closed on both failure and reply, before the
     * body is read.
     */
    public void getAlbumData() {
        DiyVedioNet.api_getAlbumList(this, hisId, "1", new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                runOnUiThread(new Runnable() {
                    public void run() {
                        toast("TA的相册数据异常");
                    }
                });
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {

                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("相册返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // The album reply is parsed from the whole body using the "data" key, not
                    // through a JSONObject as the other two lists are.
                    albumList = Album.objectFromData(data, "data");
                    if (albumList != null) {
                        albumNum = albumList.getNum();
                        // maxNum falls back to 20 when the server reports zero or a negative
                        // value.
                        maxNum = albumList.getMaxNum() > 0 ? albumList.getMaxNum() : 20;
                    }
                    // 获取成功
                    if (albumList != null && albumList.getList() != null
                            && !albumList.getList().isEmpty()) {
                    }
                    // The code is posted whenever the reply code is 0, even when albumList is
                    // null, so the tab gate can still complete.
                    handler.sendEmptyMessageDelayed(3001, 1000);
                }
            }

        });
    }

    private Album albumList;
    int maxNum = 20;

    @Override
    public void onClick(View v) {
        // Routes the header back button, the edit button, the follow button and the drawer's back
        // and save buttons.
        switch (v.getId()) {
            case R.id.his_activity_ivBack:// 正常返回
                finish();
                break;
            case R.id.his_activity_edit://
                drawerLayout.openDrawer(Gravity.RIGHT);// 打开侧拉菜单
                break;
            case R.id.his_activity_atten:
                user = BaseApplication.getUser_2();
                // Without a logged-in user, the login check is shown and no follow request is
                // sent.
                if (user == null || user.equals("")) {
                    LoginedDialog.loginedcheck(this);
                } else {
                    userId = user.getId();

                    // When already followed, a confirmation is required before unfollowing;
                    // following is sent at once without one.
                    if (isAttened) {

                        // A view can only have one parent, so the shared dialogView is removed
                        // from the dialog that last held it before it is given to a new one.
                        FrameLayout parent = (FrameLayout) dialogView.getParent();
                        if (parent != null) {
                            parent.removeView(dialogView);
                        }
                        new com.talrivik.tosing.common.view.MyAlertDialog(HisHomeActivity.this, dialogView).builder()
                                .setMsg("确定要取消关注TA吗？").setCancelable(false)
                                .setPositiveButton("确定", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Sends "2" to unfollow. Success posts code 3 with arg1 0;
                                        // a reply with a non-zero code posts nothing, so the
                                        // button stays as it was.
                                        OriginrNet.api_Attention(HisHomeActivity.this, "",
                                                userId, hisId, "2",
                                                new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        handler.sendEmptyMessage(-1);
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        String data = response.body().string();
                                                        int code = JsonParserFirst.getRetCode(data);
                                                        if (code == 0) {
                                                            handler.obtainMessage(3, 0, 0).sendToTarget();
                                                        }
                                                    }
                                                });
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        // Sends "1" to follow. Success posts code 3 with arg1 1.
                        OriginrNet.api_Attention(this, "", userId, hisId, "1",
                                new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        handler.sendEmptyMessage(-1);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        String data = response.body().string();
                                        int code = JsonParserFirst.getRetCode(data);
                                        if (code == 0) {
                                            handler.obtainMessage(3, 1, 0).sendToTarget();
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.back_last:
                try {
                    // Closes the right-hand drawer; any exception while closing is only logged.
                    drawerLayout.closeDrawer(Gravity.RIGHT);// 关闭侧拉菜单
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.back_next_left:
                //保存备注名
                String remarkName = editText.getText().toString().trim();
                if (remarkName != null && !remarkName.equals("")) {
                    saveName(remarkName);
                } else {
                    toast("备注名不能为空");
                }
                break;
        }
    }

    /**
     * Sends the new remark together with the current three flags, so that saving a name leaves the
     * switch settings as they are.
     */
    private void saveName(final String name) {

        PersonalNet.api_SaveRemark(userId, hisId, name, isUnLookHis, isUnLooKMine, isBlack,
                new Callback() {
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(-5);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        int code = JsonParserFirst.getRetCode(data);
                        if (code == 0) {
                            // 直接把用户名至于当前的控件上
                            remarkName = name;
                            handler.sendEmptyMessage(70);
                        }
                    }
                });
    }

    /**
     * 修改设置
     */
    public void modifySettings() {
        PersonalNet.api_SaveRemark(userId, hisId, "", "1", isUnLooKMine, isBlack,
                new Callback() {
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(-3);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        int code = JsonParserFirst.getRetCode(data);
                        if (code == 0) {
                            // 让他看不到我的设顶置开关打开
                            handler.sendEmptyMessage(4);

                        }
                    }

                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                finish();
            }

        }

        return false;
    }

    /**
     * Turning a switch on saves "0" for its flag, the inverse mapping used in code 0. The local
     * flag changes only after the server reply is a success.
     */
    @Override
    public void toggleToOn(View view) {
        switch (view.getId()) {
            case R.id.his_edit_sv1:

                PersonalNet.api_SaveRemark(userId, hisId, remarkName, "0",
                        isUnLooKMine, isBlack, new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.sendEmptyMessage(-3);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String data = response.body().string();
                                int code = JsonParserFirst.getRetCode(data);
                                if (code == 0) {
                                    // Saving the confirmed value means later saves for the other
                                    // switches send the new state back.
                                    isUnLookHis = "0";
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        });
                break;
            case R.id.his_edit_sv2:

                PersonalNet.api_SaveRemark(userId, hisId, remarkName, isUnLookHis,
                        "0", isBlack, new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.sendEmptyMessage(-4);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String data = response.body().string();
                                int code = JsonParserFirst.getRetCode(data);
                                if (code == 0) {
                                    isUnLooKMine = "0";
                                    handler.sendEmptyMessage(5);
                                }
                            }
                        });
                break;
            // Blacklisting needs confirmation through the shared dialogView. Cancel sends no
            // request.
            case R.id.his_edit_sv3:

                FrameLayout parent = (FrameLayout) dialogView.getParent();
                if (parent != null) {
                    parent.removeView(dialogView);
                }
                new com.talrivik.tosing.common.view.MyAlertDialog(HisHomeActivity.this, dialogView).builder()
                        .setMsg("确定要把TA加入黑名单吗？").setCancelable(false)
                        .setPositiveButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PersonalNet.api_SaveRemark(userId, hisId, remarkName, isUnLookHis,
                                        isUnLooKMine, "0", new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                handler.sendEmptyMessage(-5);
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                String data = response.body().string();
                                                int code = JsonParserFirst.getRetCode(data);
                                                if (code == 0) {
                                                    //   用户加入黑名单
                                                    isBlack = "0";
                                                    handler.sendEmptyMessage(6);

                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
        }
    }

    @Override
    public void toggleToOff(View view) {

        switch (view.getId()) {
            case R.id.his_edit_sv1:

                PersonalNet.api_SaveRemark(userId, hisId, remarkName, "1",
                        isUnLooKMine, isBlack, new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.sendEmptyMessage(-3);
                            }

                            @Override
                            public void onResponse(Call call, Response response)
                                    throws IOException {
                                String data = response.body().string();

                                int code = JsonParserFirst.getRetCode(data);
                                if (code == 0) {
                                    // Updated only on success, so a failed request leaves the old
                                    // flag to be sent by later saves.
                                    isUnLookHis = "1";
                                    handler.sendEmptyMessage(40);
                                }
                            }
                        });
                break;
            case R.id.his_edit_sv2:

                PersonalNet.api_SaveRemark(userId, hisId, remarkName, isUnLookHis, "1",
                        isBlack, new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.sendEmptyMessage(-4);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String data = response.body().string();
                                int code = JsonParserFirst.getRetCode(data);
                                if (code == 0) {
                                    isUnLooKMine = "1";
                                    handler.sendEmptyMessage(50);
                                }
                            }
                        });
                break;
            case R.id.his_edit_sv3:

                PersonalNet.api_SaveRemark(userId, hisId, remarkName, isUnLookHis,
                        isUnLooKMine, "1", new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.sendEmptyMessage(-5);
                            }

                            @Override
                            public void onResponse(Call call, Response response)
                                    throws IOException {
                                String data = response.body().string();
                                int code = JsonParserFirst.getRetCode(data);
                                if (code == 0) {
                                    // 从黑名单中移除用户
                                    isBlack = "1";
                                    handler.sendEmptyMessage(60);
                                }

                            }
                        });
                break;

        }
    }

    /**
     * Every load outcome (complete, failed or cancelled) goes through setBg, so the view always
     * ends up with a blurred image. The stub, empty-URI and failure images only show while
     * loading.
     */
    private void setIcon(final ImageView iv, String iconUrl) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.tv_mv)
                .showImageForEmptyUri(R.drawable.tv_mv)
                .showImageOnFail(R.drawable.tv_mv).cacheInMemory(true)
                .cacheOnDisc(true).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(iconUrl, iv, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        setBg(iv, null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap bitmap) {
                        setBg(iv, bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setBg(iv, null);
                    }
                });
    }


    /**
     * 设置图片虚化效果
     *
     * @param iv
     * @param map
     */
    private void setBg(final ImageView iv, Bitmap map) {
        // With no bitmap, the local tv_mv drawable is decoded and blurred instead, so failures and
        // cancellations show a blurred placeholder.
        if (map == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_mv);
            doBlur(iv, bitmap);
        } else {
            doBlur(iv, map);
        }
    }

    private void doBlur(final ImageView iv, final Bitmap bitmap) {

        // Compressing and blurring run on a new thread to keep the UI thread free. The result is
        // returned to the UI thread through iv.post, because views can only be changed there.
        new Thread() {
            public void run() {
                try {
                    // The blur is applied to a compressed copy of the bitmap, not to the original.
                    Bitmap mMap = ImageUtil.compressImageAndSize(bitmap);
                    final Bitmap bit = ImageUtil.doBlur(mMap, 8, false);
                    if (mMap != null) {
                        // The compressed intermediate is recycled once the blur call has returned
                        // its result.
                        mMap.recycle();
                    }

                    iv.post(new Runnable() {
                        public void run() {
                            iv.setImageBitmap(bit);
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged, and the view keeps whatever image it already
                    // showed.
                    e.printStackTrace();
                }
            }

        }.start();
    }

    CustomEditText editText;

    /**
     * 统计页面
     */
    protected void onResume() {
        // MobclickAgent.onResume here and onPause below are called as a pair, bracketing the time
        // this page is visible for analytics.
        super.onResume();
        MobclickAgent.onResume(this);
        LogUtils.w("TAG", "onResume");

    }

    /**
     * Pairs with onResume so the analytics library can close the visit to this page.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

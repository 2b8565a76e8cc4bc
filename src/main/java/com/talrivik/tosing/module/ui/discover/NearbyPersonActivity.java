/*
 * Lists people near the current location in a paged, pull-to-refresh list, and lets the user
 * change a filter from a popup or turn automatic positioning off. getNearPersonData sends page
 * curPage with filter type and the coordinates held by BaseApplication.app. Its OkHttp callbacks
 * store results in nearperson and nearpersonall and post integer codes that handMsg acts on to
 * update the adapter and views. Page one replaces the list and is cached through
 * SharedPrefManager, and later pages are appended. If page one fails, the cached response is shown
 * instead. closePosition turns positioning off; on success mSetting is saved locally and the
 * activity finishes.
 */
package com.talrivik.tosing.module.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.common.utils.dialog.AlertDialog;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.NearPerson;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.discover.adapter.NearbyPersonAdapter;
import com.talrivik.tosing.module.ui.discover.net.DiscoverNet;
import com.talrivik.tosing.module.ui.discover.popupwindow.PopUpChooseSexbUtils;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 附近的人
 */

public class NearbyPersonActivity extends BaseMusicActivity implements View.OnClickListener ,AdapterCommonListener<LocalMusic> {

    private ListView mListView;
    private TextView top_text;
    private ImageView bt_back;
    private ImageView bt_right;
    private LinearLayout ll_no_data;



    private Setting mSetting;


    /**
     * Set to the screen width in pixels in initView.
     */
    int cover_width = 0;
    int cover_height = 0;
    /**
     * One-based page number. Refreshing or changing the filter resets it to 1, load-more
     * increments it, and a failed later page steps it back.
     */
    int curPage = 1;
    /**
     * Filter sent with each request: options 0 and 4 set "0", option 3 sets "1" and option 2 sets
     * "2".
     */
    String type="0";
    /**
     * Initial coordinates only; getNearPersonData overwrites both from BaseApplication.app before
     * every request.
     */
    String lng = "120.20000";
    String lat = "30.26667";
    /**
     * Copied from isLast of the last successful parse; load-more checks it before requesting
     * another page.
     */
    boolean islast=false;

    private TwinklingRefreshLayout refreshLayout;

    private NearbyPersonAdapter madapter;
    /**
     * nearperson holds only the latest response. nearpersonall holds the accumulated list that
     * item clicks index into. Page one sets both to the same response, and later pages append the
     * same results to both the adapter and nearpersonall, so click positions stay aligned.
     */
    private NearPerson nearperson;
    private NearPerson nearpersonall;

    private NearPerson.ResultsBean item=new NearPerson.ResultsBean();
    User user;
    /**
     * The network callbacks post these codes, so view changes happen here rather than on the
     * OkHttp callback thread.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            // Posted 1000 ms after a failure. When cached page-one data exists, code 2 is posted
            // after 100 ms and shows the cached data first.
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            // Used for an empty first page, an unparsable first page and a non-zero return code on
            // page one.
            case 1:
                toast("返回数据为空");
                refreshLayout.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                break;
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
                // Reads nearperson when the message is handled, not when it was posted.
                madapter.setDataList(nearperson.getResults());
                break;
            case 3:
                madapter.addDataList(nearperson.getResults());
                break;
            case 4:
                if(mSetting!=null){
                    SharedPrefLogin.getInstance().saveSettingToLocal(mSetting);
                }
                // Posted after positioning was turned off on the server; the updated setting is
                // saved before the activity closes.
                finishActivity();
                break;
            case 11:
                // Re-enables the filter button that onClick disabled, one second after a popup
                // choice.
                bt_right.setEnabled(true);
                break;
            case 101:
                toast("关闭定位失败");
                break;
        }
    }

    /**
     * Overwritten with the server message whenever a response carries a non-zero code.
     */
    String responsemsg="请求数据为空";

    /**
     * Toggle for the filter button: one click opens the popup, and the next click only clears the
     * flag. A popup choice also clears it.
     */
    boolean changopenChoose=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_club);
        // getLocaldata runs first so mSetting is non-null for the positioning check below and for
        // closePosition.
        getLocaldata();
        initView();
        curPage=1;
        getNearPersonData();
        if(mSetting==null){

        }else {
            if (!mSetting.isPositioning()) {
                toast("已经退出定位");
            }
        }
    }

    /**
     * Falls back to a fresh Setting when reading throws or returns null, so mSetting is never null
     * afterwards.
     */
    public void getLocaldata() {
        try {
            mSetting = SharedPrefLogin.getInstance().getSettingFromLocal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSetting == null) {
            mSetting = new Setting();
        }
    }

    /**
     * Takes coordinates only when a user is logged in, and requests page one only when both
     * strings are non-empty.
     */
    private void initData() {

        user = BaseApplication.getUser_2();
        if (user != null) {
            lng= BaseApplication.app.mLongitude;
            lat= BaseApplication.app.mLatitude;

       }
        if(!lng.equals("")&&!lat.equals("")){
            curPage=1;
            getNearPersonData();
        }else{
            toast("定位不成功。");
        }


    }

    private void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        cover_width = dm.widthPixels;
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        mListView = (ListView) findViewById(R.id.list_club);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data_show);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

        top_text.setText("附近的人");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.top_whistle_blowing);

        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        madapter = new NearbyPersonAdapter(this);
        madapter.setListener(this);
        mListView.setAdapter(madapter);


        // Position i indexes nearpersonall. The current user's own entry opens PersonalActivity;
        // anyone else opens HisHomeActivity with their id as the "hisId" extra.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                    Intent intent;
                                                    if(user!=null&&user.getId().equals(nearpersonall.getResults().get(i).getId()))
                                                        {
                                                            intent = new Intent(NearbyPersonActivity.this, PersonalActivity.class);
                                                            }else {
                                                                    intent = new Intent(NearbyPersonActivity.this, HisHomeActivity.class);
                                                                    intent.putExtra("hisId", nearpersonall.getResults().get(i).getId());
                                                                }
                                                    startActivity(intent);
                                                }
                                            });
            refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                    // After a 2000 ms delay, reloads page one. finishRefreshing runs as soon as
                    // the asynchronous request starts, not when it completes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            curPage=1;
                            getNearPersonData();
                            refreshLayout.finishRefreshing();
                            }
                        }, 2000);
                    }
                @Override
                 public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The page is incremented even when islast is set. For example, on
                                // last page 3, each load-more moves curPage to 4, 5 and so on
                                // without a request, until a refresh resets it.
                                curPage++;
                                if(islast){
                                    toast("没有更多的数据了");
                                    refreshLayout.finishLoadmore();
                                }else {
                                    getNearPersonData();
                                        refreshLayout.finishLoadmore();
                                    }
                                }
                            }, 2000);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next:
                // Stays disabled until message 11 arrives after a popup choice.
                bt_right.setEnabled(false);
                openChoose();
                break;
        }
    }

    private void openChoose() {

       if(changopenChoose){
           changopenChoose=false;
       }else {
           changopenChoose=true;
           PopUpChooseSexbUtils.getEntrance(NearbyPersonActivity.this, null)
                   .showPopupWindow(bt_right, new PopUpChooseSexbUtils.GoSearchForHistory() {
                       @Override
                       public void goSearchForHistory(final String searchStr) {
                           // Sent for every choice, before the switch, so the button comes back
                           // whatever was chosen.
                           handler.sendEmptyMessageDelayed(11, 1000);
                           // searchStr must be a decimal integer, or parseInt throws
                           // NumberFormatException.
                           switch (Integer.parseInt(searchStr)) {
                               // Option 0 only sets the filter; nothing is reloaded.
                               case 0:
                                   type="0";
                                   break;
                               case 1:
                                       // Option 1 leaves the filter unchanged and asks whether to
                                       // turn positioning off.
                                       chenckisPositioning();
                                   break;
                               case 2:
                                   // Reloads only on a real change. Choosing option 2 while type
                                   // is "1" sets "2" and fetches page one; choosing it again does
                                   // nothing.
                                   if(!type.equals("2")) {
                                       type="2";
                                       curPage = 1;
                                       getNearPersonData();
                                   }
                                   break;
                               case 3:
                                   if(!type.equals("1")) {
                                       type="1";
                                       curPage = 1;
                                       getNearPersonData();
                                   }
                                   break;
                               case 4:
                                   toast("全部");
                                   if(!type.equals("0")) {
                                       type="0";
                                       curPage = 1;
                                       getNearPersonData();
                                   }
                                   break;
                           }
                           changopenChoose=false;

                       }
                   });
       }

    }
    /**
     * The confirm button calls closePosition; cancel only dismisses the dialog.
     */
    public void chenckisPositioning(){
        new AlertDialog(this).builder()
                .setTitle("定位提示")
                .setMsg("是否关闭开自动定位功能？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePosition();

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();

    }
    @Override
    public void click(int opt, LocalMusic item) {

    }
    /**
     * Sends an empty uid when nobody is logged in. Coordinates are re-read on every call so each
     * page uses the current location.
     */
    public void getNearPersonData() {
        user = new User();
        user = BaseApplication.getUser_2();
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        lng= BaseApplication.app.mLongitude;
        lat= BaseApplication.app.mLatitude;

        // Both callbacks close this dialog.
        showProgressDialog("正在请求数据..", true);
        DiscoverNet.api_nearPeople(this, uid, curPage + "",type,lng,lat,
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网网络异常错误！");
                        handler.sendEmptyMessageDelayed(-1, 1000);
                        closeProgressDialog();
                        // A failed first page falls back to the last cached first-page response,
                        // if any. A failed later page steps curPage back, so load-more retries it:
                        // a move from 2 to 3 that fails returns to 2.
                        if(curPage<2){
                            nearperson=new NearPerson();
                            String data=SharedPrefManager.getInstance().getCacheApiNearbyPerson();
                            if(data!=null&&!data.equals("")){
                                nearperson= NearPerson.objectFromData(data, "data");
                                    if (nearperson != null) {
                                        LogUtils.sysout("nearperson="+nearperson+"");
                                        nearpersonall=nearperson;
                                        handler.sendEmptyMessageDelayed(2, 100);
                                    }else {
                                        LogUtils.sysout("没有保存数据");
                                    }
                                }
                        } else {
                            curPage--;
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        closeProgressDialog();
                        // The response body can be read only once, so the string is kept and
                        // reused for parsing, logging and caching.
                        String data = response.body().string();
                        LogUtils.sysout("搜索附近的人返回结果:" + data + "");
                        int code = JsonParserFirst.getRetCode(data);
                        // Zero is treated as success; any other code on the first page reaches the
                        // empty view through message 1.
                        if (code == 0) {
                            nearperson = NearPerson.objectFromData(data, "data");
                                if (nearperson!=null&&!nearperson.equals("")) {
                                        // Updated before the page branch, so load-more follows the
                                        // most recent page received.
                                        if(nearperson.isLast()){
                                            islast=true;
                                        }else{
                                            islast=false;
                                        }
                                    if (curPage < 2) {
                                         // A total of zero shows the empty view. Otherwise the raw
                                         // response is cached, and onFailure reloads it when a
                                         // later first-page request fails.
                                         if(nearperson.getTotal()==0){
                                                handler.sendEmptyMessageDelayed(1, 100);
                                                }else{
                                                    handler.sendEmptyMessageDelayed(2, 100);
                                                    nearpersonall=nearperson;
                                                    SharedPrefManager.getInstance().cacheApiNearbyPerson(data);
                                             }
                                    } else {
                                        try {
                                            // Later pages are appended to the accumulated list;
                                            // any exception here is only printed, and message 3 is
                                            // not posted.
                                            nearpersonall.getResults().addAll(nearperson.getResults());
                                            handler.sendEmptyMessageDelayed(3, 100);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // An unparsable later page posts nothing and leaves the list
                                    // as it was.
                                    if (curPage < 2) {
                                        handler.sendEmptyMessageDelayed(1, 100);
                                        }
                                    }

                            } else {
                                // On a non-zero code only page one changes the view; a later page
                                // leaves the list untouched and keeps curPage advanced.
                                responsemsg = JsonParserFirst.getRetMsg(data);
                                if (curPage < 2) {
                        handler.sendEmptyMessageDelayed(1, 100);
                                }
                                }

                            }
                        });
                    }
                    /**
                     * Asks the server to turn positioning off for the current uid. Success posts
                     * 4, a non-zero code posts 101 and a network failure posts -1.
                     */
                    public void closePosition() {
                        user = new User();
                        user = BaseApplication.getUser_2();
                        String uid = "";
                        if (user != null) {
                            uid = user.getId();
                        }
                        showProgressDialog("关闭定位..", true);
                        DiscoverNet.api_position(this, uid, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                LogUtils.sysout("联网登录出现网络异常错误！");
                                handler.sendEmptyMessageDelayed(-1, 1000);
                                closeProgressDialog();
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                closeProgressDialog();
                                String data = response.body().string();
                                LogUtils.sysout("关闭定位返回结果:" + data + "");
                                int code = JsonParserFirst.getRetCode(data);
                                if (code == 0) {
                                    // Updated on the callback thread; handMsg saves the setting
                                    // locally when it handles code 4.
                                    mSetting.setPositioning(false);
                                    handler.sendEmptyMessageDelayed(4, 10);
                                } else {
                                    responsemsg = JsonParserFirst.getRetMsg(data);
                                    handler.sendEmptyMessageDelayed(101, 100);
                                     }
                                  }
                            });
    }

}

/*
 * Shows a paged list of works near the device, fetched through DiscoverNet with the user id, page
 * number, a type filter and coordinates read from the application object. The OkHttp callback
 * stores parsed results in fields and posts delayed handler codes, which handMsg turns into UI
 * changes: empty view, replace list, append list, or re-enable the filter button. curPage, islast
 * and type are shared by the refresh layout, the filter popup and the callback, so curPage is set
 * before each request. First-page responses are cached in shared preferences and replayed when a
 * first-page request fails. Tapping a row sends parallel id, type and name lists plus the row
 * position to OriginDetailsActivity.
 */
package com.talrivik.tosing.module.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.NearbyProduction;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseMusicActivity;
import com.talrivik.tosing.module.ui.discover.adapter.NearbyProductionAdapter;
import com.talrivik.tosing.module.ui.discover.net.DiscoverNet;
import com.talrivik.tosing.module.ui.discover.popupwindow.PopUpChooseWordbUtils;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description： 附近的作品
 */
public class NearbyProductionActivity extends BaseMusicActivity implements View.OnClickListener,
    AdapterCommonListener<LocalMusic> {

  private ImageView bt_back;
  private ImageView bt_right;
  private LinearLayout ll_no_data;
  private ListView mListView;
  private NearbyProductionAdapter madapter;
  private NearbyProduction nearProduction;
  private NearbyProduction nearProductionAll;
  private TextView top_text;

  int cover_width = 0;
  int cover_height = 0;
  private TwinklingRefreshLayout refreshLayout;
  /**
   * One-based page number, sent as a string. Every check of curPage < 2 treats the request as a
   * first page that replaces the list rather than appending to it.
   */
  int curPage = 1;
  User user;
  /**
   * Filter value sent to the server. Popup choices 1, 2 and 3 set it to "2", "1" and "0"; choice 0
   * sets "0" without a new request.
   */
  String type = "0";
  /**
   * These defaults are overwritten with BaseApplication.app coordinates at the start of every
   * getNearProductionData call.
   */
  String lng = "120.20000";
  String lat = "30.26667";
  private NearbyProduction.ResultsBean item = new NearbyProduction.ResultsBean();
  /**
   * Mirrors isLast() of the most recent successful non-empty response; onLoadMore reads it to stop
   * paging.
   */
  boolean islast = false;
  /**
   * Parallel lists rebuilt by getIntentData, so index i in each list describes row i of the list
   * view.
   */
  private ArrayList<String> ycvipids = new ArrayList<>();
  private ArrayList<String> ids = new ArrayList<>();
  private ArrayList<String> types = new ArrayList<>();
  private ArrayList<String> names = new ArrayList<>();
  private ArrayList<String> singerNames = new ArrayList<>();

  /**
   * Scratch values that getIntentData uses for one row at a time while filling the lists.
   */
  String id ;
  String musictype ;
  String name ;
  String singerName ;
  String ycvipid ;


  /**
   * Set to the server message whenever a response carries a non-zero return code.
   */
  String responsemsg = "请求数据为空";
  /**
   * Whether the filter popup is treated as open; a second click only resets it, and a selection
   * resets it too.
   */
  boolean changopenChoose = false;

  /**
   * Codes arrive through handler from the request callback and the popup, each posted with a delay
   * of 100 ms, 1 s or 1 s.
   */
  @Override
  public void handMsg(Message msg) {
    switch (msg.what) {
      case -1:
        toast("联网登录出现网络异常错误");
        break;

      case 0:
        toast("成功");
        break;
      // Posted only for first-page requests: null parse, total of 0, or non-zero return code.
      case 1:
        toast("返回数据为空");
        //数据为空时 显示空白页面
        refreshLayout.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.VISIBLE);
        break;
      // Reads nearProduction when the message is handled, 100 ms after posting, and replaces the
      // adapter data with that page.
      case 2:
        refreshLayout.setVisibility(View.VISIBLE);
        ll_no_data.setVisibility(View.GONE);

        madapter.setDataList(nearProduction.getResults());
        break;
      // Appends a later page so the rows stay aligned with nearProductionAll, which the callback
      // extends in the same order.
      case 3:
        madapter.addDataList(nearProduction.getResults());
        break;
      // Posted 1 s after a popup choice to re-enable the button that onClick disabled.
      case 11:
        bt_right.setEnabled(true);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_singer_club);
    // Views and the adapter must exist before the request, because handler messages from its
    // callback touch them.
    initView();
    curPage = 1;
    getNearProductionData();

  }

  /**
   * Requests page 1 only when both coordinates are non-empty. Coordinates are read from the
   * application only when a user is logged in; otherwise the current field values are kept.
   */
  private void initData() {
    user = BaseApplication.getUser_2();

    if (user != null) {
      lng = BaseApplication.app.mLongitude;
      lat = BaseApplication.app.mLatitude;
    }
    if (!lng.equals("") && !lat.equals("")) {
      curPage = 1;
      getNearProductionData();
    } else {
      toast("定位不成功。");
    }
  }

  private void initView() {
    // Screen width in pixels is stored in cover_width.
    cover_width = getResources().getDisplayMetrics().widthPixels;
    bt_back = (ImageView) findViewById(R.id.back_last);
    top_text = (TextView) findViewById(R.id.center_text);
    bt_right = (ImageView) findViewById(R.id.back_next);
    ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data_show);
    mListView = (ListView) findViewById(R.id.list_club);
    refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

    top_text.setText("附近的作品");
    bt_right.setVisibility(View.VISIBLE);
    bt_right.setImageResource(R.mipmap.top_whistle_blowing);

    bt_back.setOnClickListener(this);
    bt_right.setOnClickListener(this);

    madapter = new NearbyProductionAdapter(this);
    madapter.setListener(this);
    mListView.setAdapter(madapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getIntentData();
        Intent intent=new Intent(NearbyProductionActivity.this,OriginDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle=new Bundle();
        bundle.putStringArrayList("ids",ids);
        bundle.putStringArrayList("types",types);
        bundle.putStringArrayList("names",names);
        bundle.putStringArrayList("singerNames",singerNames);
        bundle.putStringArrayList("ycvipids",ycvipids);
        intent.putExtras(bundle);
        // The key is spelled "postion"; the receiving screen reads the extra under this exact key.
        intent.putExtra("postion",position);
        startActivity(intent);
      }
    });
    refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh(final TwinklingRefreshLayout refreshLayout) {

        // Waits 2 s, then reloads page 1. finishRefreshing runs right after the request starts,
        // not when the response arrives.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            curPage = 1;
            getNearProductionData();

            refreshLayout.finishRefreshing();
          }
        }, 2000);
      }

      @Override
      public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {

            // The page is incremented before the islast check. A failed later-page request
            // decrements it again in onFailure.
            curPage++;
            if (islast) {
              toast("没有更多的数据了");
              refreshLayout.finishLoadmore();
            } else {
              getNearProductionData();
              refreshLayout.finishLoadmore();
            }

          }
        }, 2000);
      }
    });
  }

  /**
   * Rebuilds parallel lists from nearProductionAll so that entry i matches list position i, which
   * is passed to the details screen as "postion". The lists are cleared first so repeated taps
   * don't accumulate entries.
   */
  public void getIntentData(){
    ycvipids.clear();
    ids.clear();
    types.clear();
    names.clear();
    singerNames.clear();
    // Reads nearProductionAll, which holds page 1 plus every appended page, so a tap on row 25
    // finds its data at index 25.
    for (int i = 0; i < nearProductionAll.getResults().size(); i++) {
       id = nearProductionAll.getResults().get(i).getId();
       musictype = nearProductionAll.getResults().get(i).getType();
       name = nearProductionAll.getResults().get(i).getName();
       singerName = nearProductionAll.getResults().get(i).getName();
       ycvipid = nearProductionAll.getResults().get(i).getVipId();
      ycvipids.add(ycvipid);
      ids.add(id);
      types.add(musictype);
      names.add(name);
      singerNames.add(singerName);
    }
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_last:
        finishActivity();
        break;
      case R.id.back_next:
        // Disabled before the popup opens so repeated taps cannot stack popups until message 11
        // re-enables it.
        bt_right.setEnabled(false);
        openChoose();
        break;
    }
  }

  private void openChoose() {
    // A click while the flag is set only clears it and shows nothing; the next click opens the
    // popup again.
    if (changopenChoose) {
      changopenChoose = false;
    } else {
      changopenChoose = true;
      PopUpChooseWordbUtils.getEntrance(this, null).showPopupWindow(bt_right,
          new PopUpChooseWordbUtils.GoSearchForHistory() {
            @Override
            public void goSearchForHistory(String searchStr) {
              // Sent before the switch, so the button comes back even when the choice triggers no
              // request.
              handler.sendEmptyMessageDelayed(11, 1000);

              // searchStr must be numeric or parseInt throws. Example: choice 2 while type is "0"
              // sets type to "1" and reloads page 1, while choosing it again changes nothing.
              switch (Integer.parseInt(searchStr)) {
                case 0:
                  type = "0";
                  break;

                case 1:
                  if (!type.equals("2")) {
                    type = "2";
                    curPage = 1;
                    getNearProductionData();
                  }
                  break;
                case 2:
                  if (!type.equals("1")) {
                    type = "1";
                    curPage = 1;
                    getNearProductionData();
                  }
                  break;
                case 3:
                  if (!type.equals("0")) {
                    type = "0";
                    curPage = 1;
                    getNearProductionData();
                  }
                  break;
              }
              changopenChoose = false;
            }
          });
    }
  }

  @Override
  public void click(int opt, LocalMusic item) {
  }

  public void getNearProductionData() {
    // Sent as an empty string when nobody is logged in.
    String uid = "";
    user = new User();
    user = BaseApplication.getUser_2();
    if (user != null) {
      uid = user.getId();
    }
    lng = BaseApplication.app.mLongitude;
    lat = BaseApplication.app.mLatitude;


    // Each request shows the progress dialog, and both callbacks close it.
    showProgressDialog("正在请求数据..", true);
    DiscoverNet.api_nearWorks(this, uid, curPage + "", type, lng, lat,
        new okhttp3.Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            LogUtils.sysout("联网登录出现网络异常错误！");
            handler.sendEmptyMessageDelayed(-1, 1000);
            closeProgressDialog();
            // A first-page failure falls back to the cached JSON from the last successful first
            // page. A later-page failure rolls the page back, so a failed page 3 leaves curPage at
            // 2 and the next load-more asks for page 3 again.
            if (curPage < 2) {
              nearProduction = new NearbyProduction();
              String data = SharedPrefManager.getInstance().getCacheApiNearbyProduction();
              if (data != null && !data.equals("")) {
                nearProduction = NearbyProduction.objectFromData(data, "data");
                if (nearProduction != null) {
                  nearProductionAll = nearProduction;
                  LogUtils.sysout("nearperson=" + nearProduction);
                  handler.sendEmptyMessageDelayed(2, 100);
                } else {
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
            // The body can be read only once, so the string is kept for parsing, logging and
            // caching.
            String data = response.body().string();
            LogUtils.sysout("登录返回结果:" + data);
            // A return code of 0 means success. Any other code takes the else branch below.
            int code = JsonParserFirst.getRetCode(data);
            if (code == 0) {
              nearProduction = NearbyProduction.objectFromData(data, "data");

              if (nearProduction == null || nearProduction.equals("")) {
                if (curPage < 2) {
                  handler.sendEmptyMessageDelayed(1, 100);
                }
              } else {

                // Updated for every page so onLoadMore stops as soon as the server flags the last
                // page.
                if (nearProduction.isLast()) {
                  islast = true;
                } else {
                  islast = false;
                }

                // Only page 1 sets nearProductionAll and the cache. Later pages are appended to it
                // so its indexes keep matching the list positions built by setDataList and
                // addDataList.
                if (curPage < 2) {
                  // A parsed page whose total is 0 still shows the empty view.
                  if (nearProduction.getTotal() == 0) {
                    handler.sendEmptyMessageDelayed(1, 100);
                  } else {
                    handler.sendEmptyMessageDelayed(2, 100);
                    // Assigned right after posting code 2. Handling is delayed 100 ms, so the
                    // field is set before the adapter reloads.
                    nearProductionAll=nearProduction;
                    // Only the raw first-page JSON is cached; onFailure parses it again with the
                    // same "data" key.
                    SharedPrefManager.getInstance().cacheApiNearbyProduction(data);

                  }
                } else {
                  try {
                    // If page 1 never loaded, nearProductionAll is null. The exception is caught,
                    // nothing is appended and code 3 is not sent.
                    nearProductionAll.getResults().addAll(nearProduction.getResults());
                    handler.sendEmptyMessageDelayed(3, 100);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }

            } else {
              // A non-zero code shows the empty view only on the first page.
              responsemsg = JsonParserFirst.getRetMsg(data);
              // Later pages with a non-zero code change nothing on screen.
              if (curPage < 2) {
                handler.sendEmptyMessageDelayed(1, 100);
              }
            }
          }
        });
  }


}

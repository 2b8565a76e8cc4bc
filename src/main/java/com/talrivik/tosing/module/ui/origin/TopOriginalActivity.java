/*
 * Shows a paged ranking list of original songs, with pull-to-refresh, load-more and a cached first
 * page. getmoreData requests page curPage, parses the reply into nearperson, keeps the running
 * list of every loaded row in nearpersonall, and posts a message code that handMsg turns into
 * adapter and view changes. A successful non-empty first page is cached as a raw string in
 * SharedPrefManager, and that cache is replayed when a first-page request fails. Tapping a row
 * flattens nearpersonall into parallel string lists and opens OriginDetailsActivity at the tapped
 * position.
 */
package com.talrivik.tosing.module.ui.origin;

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
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.OriginMore;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.adapter.TopOriginalAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.search.SearchWorkActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class TopOriginalActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {

    private ListView club;
    private TopOriginalAdapter madapter;
    private OriginMore nearperson;
    private OriginMore nearpersonall;
    private LinearLayout no_data_show;
    private TwinklingRefreshLayout refreshLayout;
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    /**
     * Page number sent with the next request: reset to 1 on create and refresh, raised by
     * load-more, stepped back after a failed later page, and overwritten by the server's curPage
     * after each successful non-empty reply.
     */
    int curPage = 1;
    /**
     * Passed unchanged as the list type argument of every api_more request.
     */
    String type = "ycphb";
    private OriginMore.ResultsBean item = new OriginMore.ResultsBean();
    /**
     * Scratch values filled row by row inside getIntentData before being added to the lists below.
     */
    String ycvipid;
    String id;
    String musictype;
    String name;
    String singerName;
    /**
     * Parallel lists: index i in each of the five belongs to row i of nearpersonall, so the detail
     * screen can rebuild any row from one position.
     */
    private ArrayList<String> ycvipids = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();
    /**
     * 判断是否是 最后一页数据
     */
    boolean islast = false;
    /**
     * Replaced by the server's message when a reply carries a nonzero result code.
     */
    String responsemsg = "请求数据为空";
    /**
     * 接口请求回调数据
     *
     * @param msg
     */
    @Override
    public void handMsg(Message msg) {
        // Codes come from the network callbacks: 1 shows the empty view, 2 replaces the list, 3
        // appends a page, -1 reports a network error; 2 and 3 read nearperson as it is when the
        // message is handled.
        switch (msg.what) {
            case 1://返回数据为空
                no_data_show.setVisibility(View.VISIBLE);
                toast("返回数据为空");
                break;
            case 2://请求成功数据
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.setDataList(nearperson.getResults());
                break;
            case 3://加载更多
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Only the newly loaded page is appended here; nearpersonall already received the
                // same rows in onResponse, so both stay in the same order.
                madapter.addDataList(nearperson.getResults());
                break;
            case -1://网络异常
                toast("联网登录出现网络异常错误");
                break;
        }
    }

    /**
     * 创建activity
     *
     * @param savedInstanceState 保存相关数据Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_list);
        // Gives nearpersonall a value before any reply arrives, since row taps read from it.
        nearpersonall = new OriginMore();
        initView();
        curPage = 1;
        getmoreData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        club = (ListView) findViewById(R.id.list_club);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        top_text.setText("原创排行榜");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.search_white);

        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        madapter = new TopOriginalAdapter(this);
        madapter.setListener(this);
        club.setAdapter(madapter);
        // The position is used as an index into the lists built from nearpersonall, which gets the
        // same pages in the same order as the adapter.
        club.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long rowId) {
                //进入到 原创详情播放界面
                startMusic(postion);
            }
        });

        //设置下拉刷新样式
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits 2000 ms before reloading; finishRefreshing runs as soon as the request
                // starts, so the progress dialog from getmoreData covers the actual wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getmoreData();
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // islast comes from the most recent reply's isLast flag; when it is set no
                        // request is made and only a toast is shown.
                        curPage++;
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getmoreData();
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);
            }
        });

    }

    /**
     * 进入到原创播放界面
     *
     * @param postion
     */
    public void startMusic(int postion) {
        // Rebuilt on each tap so the detail screen receives every row loaded so far, with postion
        // marking the tapped one.
        getIntentData();
        Intent intent = new Intent(TopOriginalActivity.this, OriginDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        bundle.putStringArrayList("ycvipids", ycvipids);
        intent.putExtras(bundle);
        intent.putExtra("postion", postion);
        startActivity(intent);
    }

    /**
     * 传入详情 播放界面数据
     */
    public void getIntentData() {

        // Clearing first keeps indexes aligned with nearpersonall; without it each tap would
        // append the whole list again and shift every later position.
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();

        // With three loaded rows, each list ends with three entries and names.get(1) and
        // ids.get(1) both come from row 1.
        for (int i = 0; i < nearpersonall.getResults().size(); i++) {
            id = nearpersonall.getResults().get(i).getId();
            musictype = nearpersonall.getResults().get(i).getType();
            name = nearpersonall.getResults().get(i).getName();
            singerName = nearpersonall.getResults().get(i).getYcVipName();
            ycvipid = nearpersonall.getResults().get(i).getYcVipId();
            ycvipids.add(ycvipid);
            ids.add(id);
            types.add(musictype);
            names.add(name);
            singerNames.add(singerName);
        }
    }

    /**
     * 点击事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // The left icon closes the screen and the right search icon opens SearchWorkActivity.
        switch (v.getId()) {
            case R.id.back_last://返回
                finishActivity();
                break;
            case R.id.back_next://搜索
                // 搜索 原创界面
                Intent intent = new Intent(TopOriginalActivity.this, SearchWorkActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void click(int opt, LocalMusic item) {

    }


    /**
     * 请求原创排行榜数据（分页）
     */
    public void getmoreData() {
        // The dialog is closed in both onFailure and onResponse.
        showProgressDialog("正在请求数据..", true);
        OriginrNet.api_more(TopOriginalActivity.this, curPage + "", type, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The error toast arrives through handMsg code -1 one second later.
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();

                // Only a failed first page falls back to the cached response saved by the last
                // successful first-page load. A failed later page shows the error toast and steps
                // curPage back so the same page is requested again.
                if (curPage < 2) {
                    // If the cache is empty, nearperson is left as a blank object and no message
                    // is sent, so the list on screen stays unchanged.
                    nearperson = new OriginMore();
                    String data = SharedPrefManager.getInstance().getCacheApiorigintop();
                    if (data != null && !data.equals("")) {
                        nearperson = OriginMore.objectFromData(data, "data");
                        if (nearperson != null) {
                            handler.sendEmptyMessageDelayed(2, 100);
                            // Cached rows become nearpersonall so row taps index the same rows the
                            // adapter shows.
                            nearpersonall = nearperson;
                        } else {
                            LogUtils.sysout("没有保存数据");
                        }
                    }
                } else {
                    // Example: load-more raised curPage from 1 to 2 and the request failed, so
                    // curPage returns to 1 and the next load-more asks for page 2 again.
                    curPage--;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so the list views are changed only by posting
                // codes to handler.
                closeProgressDialog();
                // The body can be read only once; the same string is parsed, logged and, on a
                // non-empty first page, cached.
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                //请求数据成功
                if (code == 0) {
                    nearperson = OriginMore.objectFromData(data, "data");
                    if (nearperson != null && !nearperson.equals("")) {
                        if (nearperson.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }
                        // A curPage below 2 marks a first-page load, from onCreate or from
                        // pull-to-refresh.
                        if (curPage < 2) {
                            curPage = nearperson.getCurPage();
                            // A total of 0 shows the empty view; otherwise the page replaces the
                            // list and its raw reply string is saved for the failure path.
                            if (nearperson.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                nearpersonall = nearperson;
                                SharedPrefManager.getInstance().cacheApiorigintop(data);
                            }
                        } else {
                            // A later page is appended to nearpersonall and then to the adapter
                            // through code 3.
                            curPage = nearperson.getCurPage();
                            nearpersonall.getResults().addAll(nearperson.getResults());
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    } else {
                        // A reply that does not parse on a later page sends no message, leaving
                        // the list unchanged.
                        if (curPage < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } else {
                    // Code 1 is sent for a nonzero result code whatever the page, so the
                    // empty-data view and toast can appear over rows already loaded.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    //错误
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

}

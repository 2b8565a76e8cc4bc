/*
 * Shows a paged list of original works fetched from the server with request type "ycsf", and opens
 * the detail screen for a tapped row. getmoreData requests page curPage, and its OkHttp callback
 * parses the reply into nearperson and posts a what code to handler. handMsg then fills or extends
 * the adapter from nearperson. nearpersonall keeps every page loaded since the last first-page
 * load, and startMusic flattens it into parallel string lists for OriginDetailsActivity. A
 * first-page reply is cached in SharedPrefManager and read back when a first-page request fails.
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
import com.talrivik.tosing.module.ui.origin.adapter.FirstPublishAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.search.SearchWorkActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirstPublishActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {
    private ImageView bt_back, bt_right;
    private ListView club;
    private FirstPublishAdapter madapter;
    private TextView top_text;
    /**
     * nearperson holds only the most recently parsed page, and handMsg reads it about 100 ms after
     * the callback posts. nearpersonall below accumulates all loaded pages.
     */
    private OriginMore nearperson;// 解析数据
    /*为了进入播放详情*/
    private OriginMore nearpersonall;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout no_data_show;

    @Override
    public void handMsg(Message msg) {
        // Case 1 only reveals the empty view and leaves the current rows and refreshLayout
        // untouched. Case 2 replaces the adapter's rows with nearperson's results, and case 3
        // appends them.
        switch (msg.what) {// -1 网络异常 1没有数据 2返回数据成功 3加载更多数据
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                no_data_show.setVisibility(View.VISIBLE);
                toast("返回数据为空");
                break;

            case 2:
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.setDataList(nearperson.getResults());
                break;
            case 3:
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.addDataList(nearperson.getResults());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_list);
        // This starts non-null so getIntentData has an object to read before the first reply. Its
        // results may still be null, which getIntentData reports with a toast.
        nearpersonall = new OriginMore();
        initView();
        curPage = 1;    //用来标识页面
        getmoreData();

    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);

        club = (ListView) findViewById(R.id.list_club);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        top_text.setText("首发原创");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.search_white);
        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        madapter = new FirstPublishAdapter(this);
        madapter.setListener(this);
        club.setAdapter(madapter);

        club.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startMusic(position);
            }
        });


        // Both actions wait 2000 ms before acting. finishRefreshing and finishLoadmore run as soon
        // as the request is sent, not when the reply arrives.
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes the callback treat the reply as a first page: it
                        // replaces nearpersonall and the adapter rows and rewrites the cache.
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
                        // curPage is advanced before the request so getmoreData sends the next
                        // page number. If that request fails, onFailure steps it back: from page
                        // 1, load-more asks for "2", and a failure returns curPage to 1.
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
     * Rebuilds the parallel lists from nearpersonall and passes them with the tapped row's index,
     * so the detail screen can read entry postion in each list.
     */
    public void startMusic(int postion) {
        getIntentData();
        Intent intent = new Intent(this, OriginDetailsActivity.class);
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
     * These are scratch fields that getIntentData's loop overwrites for each entry before
     * appending the values to the lists below.
     */
    String id;
    String musictype;
    String name;
    String singerName;
    String ycvipid;
    private ArrayList<String> ycvipids = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();

    /**
     * Clears the lists first so repeated taps don't accumulate entries; after the loop, index i in
     * every list describes result i of nearpersonall. If nearpersonall or its results are null,
     * the lists stay empty and only a toast is shown, yet startMusic still launches the detail
     * screen.
     */
    public void getIntentData() {
        //清空数据
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();
        if (nearpersonall != null && nearpersonall.getResults() != null) {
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
        } else {
            toast("获取相关数据异常，请刷新重试");
        }
    }

    @Override
    public void click(int opt, LocalMusic item) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next:
                Intent intent = new Intent(this, SearchWorkActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * This is the page number sent as a string to OriginrNet.api_more. After each successfully
     * parsed reply, it is overwritten with the page the server reports.
     */
    int curPage = 1;
    String type = "ycsf";
    private OriginMore.ResultsBean item = new OriginMore.ResultsBean();

    public void getmoreData() {
        showProgressDialog("正在请求数据..", true);
        // The callback touches no views itself; results reach the UI only through handler messages
        // handled in handMsg.
        OriginrNet.api_more(this, curPage + "", type, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                /*本地数据*/
                if (curPage < 2) {
                    nearperson = new OriginMore();
                    String data = SharedPrefManager.getInstance().getCacheApioriginfirst();
                    if (data != null && !data.equals("")) {
                        nearperson = OriginMore.objectFromData(data, "data");
                        if (nearperson != null) {
                            handler.sendEmptyMessageDelayed(2, 100);
                            nearpersonall = nearperson;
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
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    nearperson = OriginMore.objectFromData(data, "data");
                    if (nearperson != null && !nearperson.equals("")) {
                        // The isLast value from this reply decides whether the next load-more
                        // requests again.
                        if (nearperson.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }
                        // A curPage below 2 marks a first-page request, either the initial load or
                        // a refresh.
                        if (curPage < 2) {
                            curPage = nearperson.getCurPage();
                            // A total of 0 shows the empty view without replacing nearpersonall or
                            // the cache.
                            if (nearperson.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                nearpersonall = nearperson;
                                SharedPrefManager.getInstance().cacheApioriginfirst(data);
                            }
                        } else {
                            // Later pages are appended to nearpersonall as well as to the adapter
                            // in case 3, so getIntentData sees every loaded row in load order.
                            curPage = nearperson.getCurPage();
                            // 将后来的数据追加到全部数据中
                            nearpersonall.getResults().addAll(
                                    nearperson.getResults());
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    } else {
                        // A later page that fails to parse is ignored, and curPage keeps its
                        // advanced value.
                        if (curPage < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } else {
                    // For any page, a non-zero code stores the server's message in responsemsg and
                    // sends case 1, which shows the empty-data view.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }


    /**
     * islast is updated from each successfully parsed reply. It starts false, so the first
     * load-more always requests.
     */
    boolean islast = false;
    String responsemsg = "请求数据为空";
}

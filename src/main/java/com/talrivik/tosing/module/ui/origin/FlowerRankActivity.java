/*
 * Shows a paged ranking list for the song whose id arrives in the "songId" extra, and opens either
 * a user's home page or the detail screen from a row callback. getdata requests a page from
 * OriginrNet.api_hotRank, parses the JSON reply into HotRank items and merges them into dataList.
 * The callback then sends what code 11, and handMsg rebuilds the adapter over the whole dataList;
 * failures send -1 to show a toast. curPage and isLast are shared between the callback and the
 * refresh listener, and rollbackPage undoes a page advance whose request did not succeed.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.HotRank;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.adapter.FlowerRankAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerRankActivity extends BaseActivity implements View.OnClickListener, AdapterListListener<List<HotRank>> {
    private ImageView bt_back;
    private TextView top_text;

    private ListView hotListView;
    /**
     * dataList holds every loaded row: a page-1 reply with rows replaces it, and a later page is
     * appended. An empty reply leaves it as it was, so a refresh that returns nothing keeps the
     * old rows.
     */
    List<HotRank> dataList = new ArrayList<>();
    FlowerRankAdapter hotRankAdapter;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("网络或者服务器数据异常");
                break;
            // A new adapter is built on every success, so the list always shows the full dataList.
            // The listener is attached only when dataList is non-null.
            case 11:
                hotRankAdapter = new FlowerRankAdapter(this);
                hotListView.setAdapter(hotRankAdapter);
                if (dataList != null) {
                    hotRankAdapter.setDataList(dataList);
                    hotRankAdapter.setListener(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_rank);
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        initView();
        initEvent();
        initData();
    }

    TwinklingRefreshLayout refreshLayout;

    private void initView() {
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        top_text.setText("鲜花排名");
        hotListView = (ListView) findViewById(R.id.hot_lv);
    }

    private void initEvent() {
        this.bt_back.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh requests page 1 again after 2000 ms, and the spinner closes as
                        // soon as the request is sent.
                        curPage = 1;
                        getdata(songId, curPage + "");
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isLast is checked before curPage is advanced, so a load-more at the end
                        // neither requests nor changes the page. Otherwise, from page 2 for
                        // example, curPage becomes 3 and page "3" is requested.
                        if (isLast) {
                            toast("没有更多数据了");
                        } else {
                            curPage++;
                            getdata(songId, curPage + "");
                        }
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    /**
     * songId is read once from the launching intent. While it is null or empty, getdata sends
     * nothing and the list stays empty.
     */
    String songId;
    boolean isLast;

    private void initData() {
        songId = getIntent().getStringExtra("songId");
        getdata(songId, curPage + "");
    }

    int curPage = 1;

    /**
     * Steps curPage back only when the failed request was a later page and curPage still equals
     * it. For example, if load-more moved curPage to 3 and page "3" failed, curPage returns to 2.
     * If a refresh had already reset curPage to 1, "3" no longer matches and curPage stays 1.
     */
    private void rollbackPage(String page) {
        if (!"1".equals(page) && String.valueOf(curPage).equals(page)) {
            curPage--;
        }
    }

    private void getdata(String songId, final String page) {
        if (songId != null && !"".equals(songId)) {
            OriginrNet.api_hotRank(songId, page, "2", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    rollbackPage(page);
                    handler.sendEmptyMessage(-1);
                    LogUtils.log("TAG", "榜单歌曲列表页面，数据请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    LogUtils.w("TAG", "翻唱排名数据：" + result);
                    int code = JsonParserFirst.getRetCode(result);
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A reply without "last" throws JSONException, and then -1 shows the
                            // error notice and the list is unchanged.
                            isLast = data.getBoolean("last");
                            List<HotRank> list = HotRank.arrayHotRankFromData(data.toString(), "results");
                            if (list != null && list.size() > 0) {
                                // Page "1" replaces the list, which is how a refresh drops rows
                                // from earlier loads.
                                if ("1".equals(page)) {
                                    dataList = list;
                                } else {
                                    dataList.addAll(list);
                                }
                            }
                            // Code 11 is sent even when the page had no rows, which simply redraws
                            // the current dataList.
                            handler.sendEmptyMessage(11);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }

                    } else {
                        rollbackPage(page);
                        handler.sendEmptyMessage(-1);
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * opt 1 opens the row owner's home page with its YcVip id. opt 2 builds parallel YcVip id, id,
     * type and name lists from the whole list and passes the tapped position, so
     * OriginDetailsActivity reads entry position in each list; no singer names are passed here.
     * Any other opt does nothing.
     */
    @Override
    public void click(int opt, int position, List<HotRank> list) {
        HotRank song = list.get(position);
        ArrayList<String> ycvipids = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        switch (opt) {
            case 1:
                Intent homeve = new Intent(this, HisHomeActivity.class);
                homeve.putExtra("hisId", song.getYcVipId());
                startActivity(homeve);
                break;
            case 2:
                String ycvipid;
                String id;
                String type;
                String name;
                for (int i = 0; i < list.size(); i++) {
                    HotRank item = list.get(i);
                    ycvipid = item.getYcVipId();
                    id = item.getId();
                    type = item.getType();
                    name = item.getName();
                    ycvipids.add(ycvipid);
                    ids.add(id);
                    types.add(type);
                    names.add(name);
                }
                Intent oriDeIntent = new Intent(this, OriginDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ycvipids", ycvipids);
                bundle.putStringArrayList("ids", ids);
                bundle.putStringArrayList("types", types);
                bundle.putStringArrayList("names", names);
                oriDeIntent.putExtra("postion", position);
                oriDeIntent.putExtras(bundle);
                startActivity(oriDeIntent);
                break;
        }
    }
}

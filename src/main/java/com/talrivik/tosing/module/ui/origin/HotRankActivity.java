/*
 * Shows a paged ranking list for the song id passed in the "songId" extra, with pull-to-refresh
 * and load-more. getdata requests a page from OriginrNet.api_hotRank and reads "data" from the
 * response. The callback sets isLast, replaces dataList on page "1" or appends to it otherwise,
 * then sends message 11. handMsg answers 11 by binding a new FlowerRankAdapter to the whole
 * dataList. Failures step curPage back through rollbackPage and send -1. Adapter clicks return
 * through click: opt 1 opens HisHomeActivity for the row's ycVipId, and opt 2 opens
 * OriginDetailsActivity with parallel lists and the position.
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

public class HotRankActivity extends BaseActivity implements View.OnClickListener, AdapterListListener<List<HotRank>> {

    TwinklingRefreshLayout refreshLayout;

    FlowerRankAdapter hotRankAdapter;

    private ImageView bt_back;

    private ListView hotListView;

    private TextView top_text;//标题文本

    /**
     * Holds every row loaded so far. Page "1" replaces the reference; later pages are added to the
     * end.
     */
    List<HotRank> dataList=new ArrayList<>();

    String songId;
    /**
     * Page number of the most recent request; load-more raises it and rollbackPage lowers it.
     */
    int curPage=1;
    /**
     * Copied from the "last" field of each successful response; load-more checks it before asking
     * for another page.
     */
    boolean isLast;
    /**
     * activity与handler交互时，
     * what参数定义
     *
     * 在消息处理中使用。
     *
     * @param msg
     */
    @Override
    public void handMsg(Message msg)
    {
        // Codes: -1 shows the error notice; 11 creates a fresh adapter bound to the whole
        // dataList, so appended pages reach the list through this rebinding.
        switch (msg.what){
            case -1://网络异常提示
                toast("网络或者服务器数据异常");
                break;
            case 11://排名列表
                hotRankAdapter =new FlowerRankAdapter(this);
                hotListView.setAdapter(hotRankAdapter);
                if (dataList!=null){
                    hotRankAdapter.setDataList(dataList);
                    hotRankAdapter.setListener(this);
                }
                break;
                default:
                    break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_rank);
        // Views are found before listeners are attached to them, and only then is the first page
        // requested.
        initView();
        initEvent();
        initData();

    }

    private void initView() {
        refreshLayout=(TwinklingRefreshLayout)findViewById(R.id.twinklingRefreshLayout);
        bt_back=(ImageView)findViewById(R.id.back_last);
        top_text=(TextView)findViewById(R.id.center_text);
        top_text.setText("热听排名");
        hotListView=(ListView)findViewById(R.id.hot_lv);
    }

    private void initEvent() {
        bt_back.setOnClickListener(this);

        //下拉刷新和上拉加载
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After 2000 ms the page is reset to 1, so the response replaces dataList rather
                // than appending to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage=1;
                        getdata(songId,curPage+"");
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isLast is checked before the increment, so curPage changes only when a
                        // request is actually made.
                        if(isLast){
                            toast("没有更多数据了");
                        }else{
                            curPage++;
                            getdata(songId,curPage+"");
                        }
                        refreshLayout.finishLoadmore();

                    }
                }, 2000);
            }
        });
    }

    private void initData() {
        // When the extra is null or empty, getdata returns without a request and the list stays
        // empty.
        songId = getIntent().getStringExtra("songId");
        getdata(songId,curPage+"");
    }

    /**
     * Steps back only for a page other than "1" that still matches curPage. For example, page "3"
     * failing with curPage 3 gives 2; if a refresh has already reset curPage to 1, nothing
     * changes.
     */
    private void rollbackPage(String page) {
        if (!"1".equals(page) && String.valueOf(curPage).equals(page)) {
            curPage--;
        }
    }

    /**
     * The curPage parameter is sent to the server, and the replace-or-append choice reads it when
     * the response arrives. A failed later page puts the field back, so load-more asks again.
     */
    private void getdata(String songId,final String curPage) {
        // The curPage parameter hides the field of the same name inside this method and its
        // callback.
        if(songId==null||"".equals(songId)){
            return ;
        }

        OriginrNet.api_hotRank(songId, curPage, "1", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rollbackPage(curPage);
                handler.sendEmptyMessage(-1);
                LogUtils.log("TAG","榜单歌曲列表页面，数据请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.w("TAG","翻唱排名数据："+result);
                int code = JsonParserFirst.getRetCode(result);
                if(code==0){
                    try {
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        // getBoolean throws JSONException if "last" is absent. The catch below
                        // then sends -1, the error notice.
                        isLast = data.getBoolean("last");
                        List<HotRank> list = HotRank.arrayHotRankFromData(data.toString(), "results");

                        // A null or empty results list leaves dataList unchanged, but message 11
                        // is still sent and rebinds the same rows.
                        if(list!=null&&list.size()>0){
                            // Compared as text, so only the exact string "1" replaces the list.
                            if("1".equals(curPage)){
                                dataList=list;
                            }else{
                                dataList.addAll(list);
                            }
                        }
                        handler.sendEmptyMessage(11);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                }else{
                    // A nonzero return code counts as a failure: the page is stepped back and the
                    // error notice is shown.
                    rollbackPage(curPage);
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_last:
                finishActivity();
                break;
        }
    }

    @Override
    public void click(int opt, int position, List<HotRank> list) {

        // The list is the one the adapter passes back, and position indexes into it.
        HotRank hotRank = list.get(position);
        ArrayList<String> ycvipids=new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        switch (opt){
            case 1://点击头像
                Intent intent=new Intent(this,HisHomeActivity.class);
                intent.putExtra("hisId",hotRank.getYcVipId());
                startActivity(intent);
                break;
            case 2://点击歌曲
                // Parallel lists are built from the whole list so that index i in each describes
                // row i, matching the position passed along.
                for (int i = 0; i < list.size(); i++) {
                    HotRank bean = list.get(i);
                    String ycvipid = bean.getYcVipId();
                    String id = bean.getId();
                    String type = bean.getType();
                    String name = bean.getName();
                    ycvipids.add(ycvipid);
                    ids.add(id);
                    types.add(type);
                    names.add(name);
                }
                Intent intent1 = new Intent(this, OriginDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ycvipids",ycvipids);
                bundle.putStringArrayList("ids",ids);
                bundle.putStringArrayList("types",types);
                bundle.putStringArrayList("names",names);
                // Key is spelled "postion"; OriginDetailsActivity must read the same key.
                intent1.putExtra("postion",position);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
        }
    }
}

/*
 * Shows a paged list of works from OriginrNet.api_more, with pull-to-refresh and load-more.
 * getmoreData sends the request. Its OkHttp callbacks update nearperson, nearpersonall, curPage
 * and islast, then post a message code to handler, and handMsg acts on that code. handMsg can show
 * the empty view, replace the adapter's rows or append to them. A successful first page is saved
 * through SharedPrefManager, and a failed first page falls back to that saved copy. Tapping a row
 * builds parallel string lists from every loaded item and opens OriginDetailsActivity at that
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
import com.talrivik.tosing.module.ui.origin.adapter.HotBroadcastAdapter;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.search.SearchWorkActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HotBroadcastActivity extends BaseActivity implements View.OnClickListener,AdapterCommonListener<LocalMusic> {
    private ImageView bt_back;

    private ImageView bt_right;

    private ListView club;

    private HotBroadcastAdapter madapter;



    private TwinklingRefreshLayout refreshLayout;

    private LinearLayout no_data_show;

    /**
     * Set from isLast() of each successful response; onLoadMore reads it to decide whether to
     * request another page.
     */
    boolean islast=false;
    /**
     * Page number sent with the next request. A value below 2 means the first page, whose response
     * replaces the data; any higher value means the response is appended.
     */
    int curPage=1;
    /**
     * Sent unchanged as the type argument of every api_more request.
     */
    String type="rbyc";
    /**
     * Most recently parsed page. handMsg reads its results for messages 2 and 3, so it must be
     * assigned before those messages are sent.
     */
    private OriginMore nearperson;
    private OriginMore.ResultsBean item = new OriginMore.ResultsBean();
    //已加载的全部数据
    private OriginMore nearpersonall;
    List<OriginMore.ResultsBean> nearpersonitem;
    String ycvipid,id,musictype,name,singerName;
    private TextView top_text;//标题文本

    /**
     * This list and the four below are parallel: index i of each describes item i of
     * nearpersonall. getIntentData rebuilds them on every tap.
     */
    private ArrayList<String> ycvipids = new ArrayList<>();

    private ArrayList<String> ids = new ArrayList<>();

    private ArrayList<String> types = new ArrayList<>();

    private ArrayList<String> names = new ArrayList<>();

    private ArrayList<String> singerNames = new ArrayList<>();
    /**
     * Replaced by the server's message when the return code is not 0.
     */
    String responsemsg="请求数据为空";
    @Override
    public void handMsg(Message msg) {
        switch (msg.what){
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
                //加载下一页数据
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
               madapter.addDataList(nearperson.getResults());

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_list);

        nearpersonall=new OriginMore();

        initView();
        // Reset before the first load so that its response takes the first-page path and replaces
        // the list.
        curPage=1;
        getmoreData();
    }

    private void initView() {
        bt_back=(ImageView)findViewById(R.id.back_last);
        top_text=(TextView)findViewById(R.id.center_text);
        bt_right=(ImageView)findViewById(R.id.back_next);
        club=(ListView) findViewById(R.id.list_club);
        refreshLayout=(TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        no_data_show=(LinearLayout) findViewById(R.id.ll_no_data_show);
        top_text.setText("热播原创");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.search_white);
        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        madapter=new HotBroadcastAdapter(HotBroadcastActivity.this);
        madapter.setListener(this);
        club.setAdapter(madapter);


        club.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into the lists that getIntentData
                // builds from nearpersonall.
                startMusic(position);
            }
        });


        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After a 2000 ms delay the page is reset to 1, so the response replaces the list.
                // finishRefreshing runs as soon as the request is sent, not when the response
                // arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage=1;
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

                        // The page advances before the request is made. If that later page fails,
                        // onFailure steps it back.
                        curPage = curPage + 1;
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
     * Because the lists cover every loaded page, the position counts across pages. For example,
     * with 10 rows on page 1, the third row of page 2 is position 12.
     */
    public void startMusic(int postion) {
        getIntentData();
        Intent intent = new Intent(this, OriginDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ycvipids", ycvipids);
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        intent.putExtras(bundle);
        // Key is spelled "postion"; the receiving screen must read the same key.
        intent.putExtra("postion", postion);
        LogUtils.sysout("传递的第几个：postion=" + postion);
        startActivity(intent);
    }
    /**
     * Clearing first keeps repeated taps from piling up duplicate entries in the parallel lists.
     */
    public void getIntentData() {
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next:
                Intent intent=new Intent(HotBroadcastActivity.this,SearchWorkActivity.class);
                startActivity(intent);
                break;
        }

    }
    public void getmoreData(){
        showProgressDialog("正在请求数据..",true);
        // The page goes out as a string, e.g. curPage 3 becomes "3".
        OriginrNet.api_more(this,""+curPage,type, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The failure notice is posted 1000 ms later, and the progress dialog is closed
                // right away.
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
                // When the first page fails, the saved response is parsed instead. If it parses,
                // message 2 shows it and it becomes nearpersonall.
                if(curPage<2){
                    nearperson=new OriginMore();
                    String data= SharedPrefManager.getInstance().getCacheApioriginhot();
                    if(data!=null&&!data.equals("")){
                        nearperson= OriginMore.objectFromData(data,"data");
                        if(nearperson!=null){
                            handler.sendEmptyMessageDelayed(2,100);
                            nearpersonall=nearperson;
                        }else{
                            LogUtils.sysout("没有保存数据");

                        }
                    }
                }else{
                    // A failed later page puts the counter back. For example, page 3 fails, so
                    // curPage returns to 2 and the next load-more asks for 3 again.
                    curPage = curPage - 1;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The body is read once as a string; the same text is parsed, logged and cached.
                final String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);

                // Only return code 0 is treated as success; any other code ends in message 1.
                int code= JsonParserFirst.getRetCode(data);
                if(code==0){
                    nearperson = OriginMore.objectFromData(data,"data");
                    if(nearperson!=null&&!nearperson.equals("")){
                        if (nearperson.isLast()){
                            islast=true;
                        }else{
                            islast=false;
                        }

                        if(curPage<2){
                            // The counter follows the page number the server reports, not the one
                            // that was sent.
                            curPage=nearperson.getCurPage();

                            // A total of 0 shows the empty view; otherwise the page is shown and
                            // the raw response is saved for the offline fallback.
                            if(nearperson.getTotal()==0){
                                handler.sendEmptyMessageDelayed(1,100);
                            }else{
                                handler.sendEmptyMessageDelayed(2,100);
                                nearpersonall=nearperson;
                                nearpersonitem=new ArrayList<>();
                                SharedPrefManager.getInstance().cacheApioriginhot(data);
                            }

                        }else{
                            curPage = nearperson.getCurPage();
                            // Later pages are added to nearpersonall so that row taps can reach
                            // items on every page; message 3 appends the same rows to the adapter.
                            nearpersonall.getResults().addAll( nearperson.getResults());
                            handler.sendEmptyMessageDelayed(3,100);
                        }

                    }else{
                        // A later page that fails to parse sends no message, so the list stays as
                        // it was.
                        if(curPage<2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }

                }else{
                    // The server's message is kept, and message 1 then shows the empty view.
                    responsemsg= JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(1,100);
                }
            }
        });

    }

    /**
     * Adapter item callbacks are accepted but nothing is done with them.
     */
    @Override
    public void click(int opt, LocalMusic item) {

    }
}

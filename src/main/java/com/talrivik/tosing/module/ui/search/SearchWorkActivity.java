/*
 * Searches works by keyword, with paging and pull-to-refresh. startSearch fixes key and page 1.
 * getSearchData sends the request, and its network callback stores page, islast and responsemsg
 * before posting a code to handler. handMsg applies that code to the adapter. Callbacks compare
 * their captured page and key with the current ones to drop stale replies or roll back curPage. A
 * row tap sends index-aligned lists of all loaded results to OriginDetailsActivity.
 */
package com.talrivik.tosing.module.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.OriginMore;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.origin.adapter.HotBroadcastAdapter;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 搜索作品：按作品名、歌名或作者名找作品（分页），点一行进入作品详情。
 */
public class SearchWorkActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private TextView top_text;
    private EditText search_content;
    private TextView bt_search;
    private TwinklingRefreshLayout refreshLayout;
    private ListView search_list;
    private LinearLayout no_data_show;
    private HotBroadcastAdapter madapter;

    /**
     * 正在显示的搜索词；翻页用它，不用输入框里后来改过的字
     */
    private String key = "";
    /**
     * The page most recently requested. It is advanced before a load-more request and stepped back
     * when that request fails, so the next load-more asks for the same page again.
     */
    private int curPage = 1;
    /**
     * Updated from each successful page and read by load-more to stop at the end.
     */
    private boolean islast = false;
    /**
     * 最新一页
     */
    private OriginMore page;
    /**
     * The text that cases 1 and 4 show; it is set from the server's message or the no-results
     * text.
     */
    String responsemsg = null;

    /**
     * -1 网络异常，1 没有结果（或服务器的提示），2 第一页替换列表，3 追加一页，4 后面的页出错，只提示
     */
    @Override
    public void handMsg(Message msg) {
        // Case 2 replaces the rows and case 3 appends them. Both read the page field, so they show
        // whichever response last wrote it.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                // Clearing here empties the list on an error or empty result for a first page.
                madapter.clear();
                no_data_show.setVisibility(View.VISIBLE);
                if (responsemsg != null) {
                    toast(responsemsg);
                }
                break;
            case 2:
                no_data_show.setVisibility(View.GONE);
                madapter.setDataList(page.getResults());
                break;
            case 3:
                madapter.addDataList(page.getResults());
                break;
            case 4:
                if (responsemsg != null) {
                    toast(responsemsg);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_work);
        initView();
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        search_content = (EditText) findViewById(R.id.et_search_content);
        bt_search = (TextView) findViewById(R.id.tv_search);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        search_list = (ListView) findViewById(R.id.lv_search_work);
        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);

        top_text.setText("搜索作品");
        bt_back.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as the button; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        madapter = new HotBroadcastAdapter(this);
        search_list.setAdapter(madapter);
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startDetail(position);
            }
        });

        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits one second, then stops the indicator whether or not the request has
                // answered yet.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no search made yet, a refresh only stops the indicator.
                        if (!key.equals("")) {
                            curPage = 1;
                            getSearchData();
                        }
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // islast comes from the last successful page, so at the end load-more only
                        // shows a toast.
                        if (islast) {
                            toast("没有更多的数据了");
                        } else if (!key.equals("")) {
                            curPage++;
                            getSearchData();
                        }
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_search:
                startSearch();
                break;
        }
    }

    private void startSearch() {
        String input = search_content.getText().toString().trim();
        // Empty input keeps the previous key and results.
        if (input.equals("")) {
            toast("请输入要搜索的作品");
            return;
        }
        key = input;
        curPage = 1;
        getSearchData();
    }

    /**
     * 作品搜索：不带自己的 id，所以自己的作品也在结果里。
     */
    private void getSearchData() {
        showProgressDialog("正在搜索..", true);
        // Captured because curPage and key may change before the reply arrives; the callbacks use
        // these copies to tell whether they still answer the latest request.
        final int requestPage = curPage;
        final String requestKey = key;
        LocalMusicNet.api_findUsers(this, "", key, "" + requestPage, "", "", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
                // Rolls back only a later page that is still the latest request for the same key.
                // For example, if page 3 fails, curPage goes back to 2 and the next load-more asks
                // for 3 again. A failed page 1 stays at 1.
                if (requestPage > 1 && requestPage == curPage && requestKey.equals(key)) {
                    curPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("搜索作品返回结果:" + data);
                // A reply for an older key is dropped, so a slow response cannot mix into a newer
                // search.
                if (!requestKey.equals(key)) {
                    return;
                }
                // A non-zero return code on page 1 clears the list and shows the message (case 1).
                // On a later page, curPage is stepped back and only a toast is shown (case 4),
                // keeping the rows already loaded.
                if (JsonParserFirst.getRetCode(data) != 0) {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    if (requestPage < 2) {
                        handler.sendEmptyMessage(1);
                    } else {
                        // Skipped if a newer load-more has already moved curPage on.
                        if (requestPage == curPage) {
                            curPage--;
                        }
                        handler.sendEmptyMessage(4);
                    }
                    return;
                }
                OriginMore result = OriginMore.objectFromData(data, "data");
                // An unparseable reply steps back a later page and posts nothing, so the screen
                // stays as it was.
                if (result == null) {
                    if (requestPage > 1 && requestPage == curPage) {
                        curPage--;
                    }
                    return;
                }
                // Stored before the message is sent, so handMsg reads this page.
                page = result;
                islast = result.isLast();
                if (requestPage < 2) {
                    // A first page with a total of 0 goes to case 1 with the no-results text.
                    if (result.getTotal() == 0) {
                        responsemsg = "没有找到相关作品";
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 详情页拿到全部已加载结果的几组平行列表和点中的位置，可以在结果里上下切换。
     */
    private void startDetail(int position) {
        ArrayList<String> ycvipids = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Each list is index-aligned with the adapter rows, so the tapped position picks the same
        // work in all four.
        for (int i = 0; i < madapter.getCount(); i++) {
            OriginMore.ResultsBean item = madapter.getItem(i);
            ycvipids.add(item.getYcVipId());
            ids.add(item.getId());
            types.add(item.getType());
            names.add(item.getName());
        }
        Intent intent = new Intent(this, OriginDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ycvipids", ycvipids);
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        intent.putExtras(bundle);
        // The position is sent under the key "postion" exactly as written; the receiving screen
        // must read that same key.
        intent.putExtra("postion", position);
        startActivity(intent);
    }
}

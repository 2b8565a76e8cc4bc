/*
 * Lists the accounts a user follows, one server page at a time. getMyAttention posts {id, curPage}
 * to vip/attentionList.do, and its callback reports back through handler messages: 1 replaces the
 * adapter's rows, 2 appends them, and -1 shows a failure toast. curPage and isLast are shared by
 * onResume, the delayed load-more runnable and that callback. isLast is written in the callback
 * before the message that shows the page is sent.
 */
package com.talrivik.tosing.module.ui.personal;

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
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.entry.MyFans;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonaAttenAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的关注：我关注的用户（分页，上拉加载），点一行进入TA的主页（PersonaAttenAdapter 自己处理）。
 * Extras: "userId" whose follows are listed, "attentionNum" their count (shown in the title).
 * The first page is loaded again on every return, so an unfollow made on a homepage shows here.
 */
public class AttentionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private TwinklingRefreshLayout refreshLayout;
    private ListView listView;
    private PersonaAttenAdapter mAdapter;
    private String userId;
    private int attentionNum;
    /**
     * The page last asked for, counting from 1. Load-more raises it before the request, and a
     * failed request may lower it again in handMsg.
     */
    private int curPage = 1;
    /**
     * Taken from the newest page's last flag; while it is true, load-more only tells the user
     * there is nothing more.
     */
    private boolean isLast;
    private MyFans myAttention;

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                // Rolls back only if the failed page is still the current one and is not the
                // first. With curPage 3 and page 3 failing, curPage returns to 2, so the next pull
                // asks for 3 again. A failure for page 3 that arrives after onResume has reset
                // curPage to 1 changes nothing.
                if (msg.arg1 > 1 && msg.arg1 == curPage) {
                    curPage--;
                }
                toast("数据获取失败");
                break;
            case 1:
                mAdapter.setDataList(((MyFans) msg.obj).getResults());
                break;
            case 2:
                mAdapter.addDataList(((MyFans) msg.obj).getResults());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        // Defaults to 0 when the extra is absent; it is used only in the title text.
        attentionNum = intent.getIntExtra("attentionNum", 0);

        ivBack = (ImageView) findViewById(R.id.back_last);
        tvTitle = (TextView) findViewById(R.id.center_text);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.activity_personal_lv);
        tvTitle.setText(getString(R.string.my_attention) + "(" + attentionNum + ")");
        mAdapter = new PersonaAttenAdapter(this);
        listView.setAdapter(mAdapter);
        ivBack.setOnClickListener(this);

        // Pull-down refresh is off, so only the load-more gesture is used; the list is refreshed
        // from onResume instead.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // The page is requested two seconds after the gesture, and finishLoadmore follows
                // at once without waiting for the reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLast) {
                            toast("没有更多的数据了");
                        } else {
                            curPage++;
                            getMyAttention(curPage);
                        }
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting again at page 1 makes the reply replace the rows with message 1, so returning
        // to this screen does not append a duplicate first page.
        curPage = 1;
        getMyAttention(curPage);
    }

    /**
     * 我关注的人（分页）。 body {id, curPage}; reply data: MyFans {last, results:[...]}
     */
    private void getMyAttention(final int page) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", userId);
            // The server takes the page number as text.
            obj.put("curPage", page + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetInterfaceEngine.sendhttp(obj.toString(), NetInterface.SERVER_URL + "vip/attentionList.do", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // arg1 carries the page that failed, so handMsg can decide whether to undo the
                // curPage increment.
                handler.obtainMessage(-1, page, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("我的关注数据:" + data);
                if (JsonParserFirst.getRetCode(data) != 0) {
                    handler.sendEmptyMessage(-1);
                    return;
                }
                try {
                    MyFans result = MyFans.objectFromData(new JSONObject(data).getJSONObject("data").toString());
                    if (result == null) {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    myAttention = result;
                    isLast = result.isLast();
                    // The page number of this request, not the current curPage, decides between
                    // replacing and appending.
                    handler.obtainMessage(page == 1 ? 1 : 2, result).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            default:
                break;
        }
    }
}

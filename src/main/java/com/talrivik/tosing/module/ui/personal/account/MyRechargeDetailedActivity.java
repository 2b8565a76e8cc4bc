/*
 * Shows a paged recharge history list for the current user. onCreate builds the views and requests
 * page 1, and pull-to-refresh or load-more later request page 1 again or the next page after a
 * 2-second delay. getFlowerData calls PersonalNet.api_czList, and its OkHttp callbacks update
 * curPage, islast, originworks and originworksall, then post numeric what codes to handler.
 * handMsg turns those codes into toasts or into replacing or appending the adapter's rows. curPage
 * is the shared page cursor: it moves forward before a load-more request and moves back when a
 * request fails.
 */
package com.talrivik.tosing.module.ui.personal.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.RechargeDetailed;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.FlowerRechargeActivity;
import com.talrivik.tosing.module.ui.personal.adapter.RechargeDetailedAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 我的充值明细
 */
public class MyRechargeDetailedActivity extends BaseActivity implements View.OnClickListener {
    private ListView host_list;//主页列表
    private ImageView bt_back, bt_right;//返回键，新增
    private TextView top_text, right_text;//标题，右键
    private TwinklingRefreshLayout refreshLayout;//下拉刷新

    private RechargeDetailedAdapter madapter;
    /**
     * Number of the last requested page, starting at 1; load-more raises it before the request and
     * the failure paths lower it again, so a failed page 3 leaves it at 2 and the next load-more
     * asks for page 3 again.
     */
    private int curPage;
    /**
     * Parsed page object from the latest successful reply; handMsg reads its results for codes 2
     * and 3, so it must be set before those codes are sent.
     */
    RechargeDetailed originworks;
    /**
     * Results gathered across pages: it becomes the page-1 reply object, and the results of later
     * pages are added to its list.
     */
    RechargeDetailed originworksall;
    User user = null;
    /**
     * Toast text for code 1; replaced by the reply's message when the return code is not 0,
     * otherwise it keeps this default.
     */
    String responsemsg = "请求数据为空";

    @Override
    public void handMsg(Message msg) {
        // The what values are those that getFlowerData posts through handler: 0 after any reply
        // with return code 0, 1 for an empty result or a server error, -1 for a network failure, 2
        // to replace the list with page 1 and 3 to append a later page.
        switch (msg.what) {
            case 0:
                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 2:
                madapter.setDataList(originworks.getResults());
                break;
            case 3:
                madapter.addDataList(originworks.getResults());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_myflower_detailed);
        BaseApplication baseApplication = (BaseApplication) getApplicationContext().getApplicationContext();
        user = baseApplication.getUser_2();
        originworksall = new RechargeDetailed();
        initView();
        initData();
        // curPage is set to 1 before the first request so that page 1 is fetched.
        curPage = 1;
        getFlowerData();
    }

    private void initData() {

    }

    private void initView() {
        madapter = new RechargeDetailedAdapter(this);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        host_list = (ListView) findViewById(R.id.lv_host_list);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        host_list.setAdapter(madapter);
        top_text.setText("我的充值明细");
        right_text.setText("上传");
        bt_right.setOnClickListener(this);
        right_text.setVisibility(View.GONE);
        bt_right.setImageResource(R.mipmap.flower_info_show);
        bt_right.setVisibility(View.VISIBLE);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        host_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toast("点击了第" + position + "个");
            }
        });
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After a 2-second delay the cursor goes back to page 1, whose reply replaces the
                // whole list through code 2; the spinner is closed as soon as the request is sent,
                // not when its reply comes back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getFlowerData();
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cursor moves to the next page before the request; getFlowerData
                        // lowers it again if that request fails.
                        curPage++;
                        // islast comes from the latest reply's isLast flag. While it is true, no
                        // further page is requested.
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getFlowerData();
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
            case R.id.tv_host_details:
                toast("查看明细");
                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_purchase_flower:
                Intent intent = new Intent(MyRechargeDetailedActivity.this, FlowerRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.back_next:
                Intent intent2 = new Intent(MyRechargeDetailedActivity.this, FlowerInformActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Set in getFlowerData from each reply's isLast flag, and checked by onLoadMore.
     */
    boolean islast = false;

    /**
     * 获取鲜花账户数据
     */
    public void getFlowerData() {
        user = new User();
        // The user id comes from the application's stored user; with no user an empty id is sent.
        user = BaseApplication.getUser_2();
        String user_id = "";
        if (user != null)
            user_id = user.getId();
        showProgressDialog("正在请求数据..", true);
        String device_id = "" + AppUtil.getdeviceid(this);

        // Page numbers are sent as strings. OkHttp runs these callbacks off the main thread, so
        // list and toast changes are posted to handler instead of being made here.
        PersonalNet.api_czList(this, user_id, "" + curPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // Undo the load-more step so that the same page is asked for next time; the guard
                // keeps the cursor from dropping below 1.
                if (curPage > 1)
                    curPage--;
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String calsdata = response.body().string();
                LogUtils.sysout("登录返回结果:" + calsdata);
                // A return code of 0 means success; any other code takes the error branch and uses
                // the reply's own message.
                int jsonCode = JsonParserFirst.getRetCode(calsdata);
                if (jsonCode == 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                    originworks = RechargeDetailed.objectFromData(calsdata, "data");
                    if (null == originworks || originworks.equals("")) {
                        // An empty parse result raises a toast only on the first page; on later
                        // pages no message is sent and curPage keeps the raised value.
                        if (curPage < 2)
                            handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        islast = originworks.isLast();
                        // Page 1 (curPage below 2) replaces the list: a total of 0 shows the
                        // empty-data toast, otherwise code 2 sets the rows and this reply starts
                        // originworksall.
                        if (curPage < 2) {
                            if (originworks.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                originworksall = originworks;
                            }
                        } else {
                            try {
                                // For later pages the cursor is taken from the reply's own page
                                // number, and this page's rows are added to originworksall; an
                                // exception there is only printed, and code 3 still appends the
                                // page to the adapter.
                                curPage = originworks.getCurPage();
                                originworksall.getResults().addAll(originworks.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessageDelayed(3, 100);

                        }
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(calsdata);
                    if (curPage > 1)
                        curPage--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }
}

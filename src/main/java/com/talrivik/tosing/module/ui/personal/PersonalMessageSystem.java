/*
 * Shows a paged list of system messages, fetched through PersonalNet.api_xtList and parsed into
 * SystemData. Pull-to-refresh and load-more drive curPage the same way as the notification list.
 * Each reply is passed to handMsg inside Message.obj, so the adapter gets exactly the page that
 * was received. getSystemData keeps the requested page number in a final local, so the first-page
 * decision follows the request, not a later change to curPage.
 */
package com.talrivik.tosing.module.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.SystemData;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalSystemAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalMessageSystem extends BaseActivity implements View.OnClickListener {


    private ImageView personal_back, personal_message;
    private TextView personal_top_show;
    private ListView personal_system_datalist;
    private LinearLayout no_data_show;
    private PersonalSystemAdapter madapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Set from each parsed reply's isLast(). Load-more shows a toast instead of requesting when it
     * is true.
     */
    boolean islast = false;
    User user = null;
    private int type = -1;
    /**
     * The first request and pull-to-refresh both send page 1. A value below 2 takes the
     * first-page branch.
     */
    private int curPage = 1;
    private int message_ttype;
    SystemData mSystemData = null;
    /**
     * Holds the first non-empty page, with the results of later pages appended to it.
     */
    SystemData mSystemDataAll = null;
    String responsemsg = "请求数据为空";

    @Override
    public void handMsg(Message message) {
        switch (message.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                initData();
                break;
            case 1:
                no_data_show.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case 2:
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.setDataList(((SystemData) message.obj).getResults());
                break;
            case 3:
                madapter.addDataList(((SystemData) message.obj).getResults());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_system_datalist);


        // The views and adapter are bound before the first request, whose callbacks lead to
        // handMsg using them.
        initView();
        initData();
        getSystemData();
    }

    private void initData() {
    }

    private void initView() {
        personal_back = (ImageView) findViewById(R.id.back_last);
        personal_message = (ImageView) findViewById(R.id.back_next);
        personal_top_show = (TextView) findViewById(R.id.center_text);
        personal_system_datalist = (ListView) findViewById(R.id.lv_system_datalist);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        personal_message.setVisibility(View.GONE);
        personal_back.setOnClickListener(this);

        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        madapter = new PersonalSystemAdapter(this);
        personal_top_show.setText("系统信息");
        personal_system_datalist.setAdapter(madapter);

        // TwinklingRefreshLayout实现下拉刷新和上拉加载更多
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // 发起网络请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getSystemData();
                        refreshLayout.finishRefreshing();// 刷新完毕
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // 发起网络请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the islast check so that getSystemData sends the next
                        // page. onFailure steps it back if the request fails.
                        curPage++;
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getSystemData();
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);
            }
        });
    }

    public void getSystemData() {
        // The user is fetched again if it was not available earlier. With no user, uid stays
        // empty.
        if (user == null || user.equals("")) {
            user = BaseApplication.getUser_2();
        }
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        showProgressDialog("正在请求数据..", true);
        String deviceid = "" + AppUtil.getdeviceid(this);
        // curPage can change before the reply arrives. For example, load-more sends page 2, then a
        // refresh sets curPage to 1; the reply for page 2 still goes to the append branch.
        final int page = curPage;
        // Sends the current page and the constant string "10" along with the uid.
        PersonalNet.api_xtList(this, uid, "" + curPage, "10", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // Reverts the load-more increment, never going below page 1.
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String json = response.body().string();
                LogUtils.sysout("登录返回结果:" + json);
                int code = JsonParserFirst.getRetCode(json);
                // Code 0 means success. Any other code stores the server message and shows the
                // empty view.
                if (code == 0) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                    SystemData data = SystemData.objectFromData(json, "data");
                    if (data != null && !data.equals("")) {
                        if (data.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }
                        // First page with total 0 shows the empty view. Otherwise the page fills
                        // the adapter and becomes mSystemDataAll.
                        if (page < 2) {
                            if (data.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                // obtainMessage puts data in obj, so handMsg case 2 reads this
                                // page.
                                handler.sendMessageDelayed(handler.obtainMessage(2, data), 100);
                                mSystemDataAll = data;
                            }
                        } else {
                            try {
                                // If no first page was stored, the NullPointerException is caught
                                // and printed, and the append message is still sent.
                                mSystemDataAll.getResults().addAll(data.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Appends the page just fetched to the adapter.
                            handler.sendMessageDelayed(handler.obtainMessage(3, data), 100);
                        }
                    } else {
                        // An unparsed later page leaves the current list as it is.
                        if (page < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(json);
                    handler.sendEmptyMessageDelayed(1, 100);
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

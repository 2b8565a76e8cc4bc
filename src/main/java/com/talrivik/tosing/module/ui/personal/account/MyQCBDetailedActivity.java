/*
 * Shows a paged, pull-to-refresh list of the current user's account records from
 * PersonalNet.api_qcbList. getFlowerData sends the user id and curPage and parses the reply into
 * originworks inside the OkHttp callback. It then posts numbered messages through handler, and
 * handMsg shows the empty view or replaces or appends adapter rows. The callback and handMsg share
 * curPage, islast, originworks, originworksall and responsemsg. A non-zero reply code is shown
 * like an empty first page: the empty view plus the server's text as a toast.
 */
package com.talrivik.tosing.module.ui.personal.account;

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
import com.talrivik.tosing.common.utils.AppUtil;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.QCBDetailed;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.FlowerRechargeActivity;
import com.talrivik.tosing.module.ui.personal.adapter.QCBDetailedAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功  能：趣唱币账户明细
 */
public class MyQCBDetailedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private TextView top_text;
    private ImageView bt_right;
    private ListView host_list;
    private TextView right_text;
    private QCBDetailedAdapter madapter;
    private LinearLayout no_data_show;
    /**
     * Reassigned from BaseApplication.getUser_2() on every fetch; a null user sends an empty id.
     */
    User user = null;
    private TwinklingRefreshLayout refreshLayout ;

    @Override
    public void handMsg(Message msg) {
        // Codes: 0 after a successful reply (initData is empty, so nothing changes), 1 for an
        // empty first page or an error code, -1 for a network failure, 2 to replace the list with
        // page 1, 3 to append a later page. Codes 2 and 3 read originworks when delivered.
        switch (msg.what) {

            case 0:
                initData();
                break;
            case 1:
                //请求数据为空,或接口请求异常
                no_data_show.setVisibility(View.VISIBLE);
                // responsemsg keeps its default text until an error reply overwrites it and is
                // never reset, so an empty first page after an error toasts that earlier server
                // text.
                toast(responsemsg);
                break;
            case -1:
                //联网登录出现网络异常错误
                toast("联网登录出现网络异常错误");
                break;
            case 2:
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.setDataList(originworks.getResults());
                break;
            case 3:
                no_data_show.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                madapter.addDataList(originworks.getResults());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_myflower_detailed);
        BaseApplication baseApplication = (BaseApplication) getApplicationContext().getApplicationContext();
        //获取全局变量
        user = BaseApplication.getUser_2();

        // Gives originworksall an object before any reply; a non-empty page-1 reply replaces it,
        // and later pages append into its results.
        originworksall=new QCBDetailed();
        initView();
        initData();
        // Set after initView so the first request asks for page 1; the field itself starts at 0.
        curPage = 1;
        getFlowerData();
    }

    private void initData() {

    }

    private void initView() {
        madapter = new QCBDetailedAdapter(this);
        bt_back = (ImageView) findViewById(R.id.back_last);

        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        host_list = (ListView) findViewById(R.id.lv_host_list);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

        host_list.setAdapter(madapter);
        top_text.setText("趣唱币账户明细");
        right_text.setText("上传");
        bt_right.setOnClickListener(this);
        right_text.setVisibility(View.GONE);
        bt_right.setImageResource(R.mipmap.flower_info_show);
        // Both right-hand buttons are hidden, leaving the back button as the visible header
        // action.
        bt_right.setVisibility(View.GONE);
        //事件监听

        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        host_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // Both callbacks wait 2 seconds and finish the spinner right after starting the request,
        // before any reply arrives.
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Until the page-1 reply arrives, islast keeps its value from the previous
                        // reply.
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
                        // curPage moves forward before the islast check. Example: on page 2,
                        // load-more asks for page 3; a failure steps it back to 2, so the next
                        // load-more asks for 3 again.
                        curPage++;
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
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_purchase_flower:
                Intent intent_flower = new Intent(this, FlowerRechargeActivity.class);
                startActivity(intent_flower);
                break;
            case R.id.back_next:
                Intent intent = new Intent(this, FlowerInformActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 功  能：获取趣唱币明细列表数据
     */
    QCBDetailed originworks;
    /**
     * Holds every loaded row: it becomes the page-1 object, then later pages' results are appended
     * to its list.
     */
    QCBDetailed originworksall;
    boolean islast = false;
    /**
     * Page number sent to the server; values below 2 take the replace path in onResponse.
     */
    private int curPage = 0;
    String responsemsg = "请求数据为空";

    public void getFlowerData() {
        user = new User();
        user = BaseApplication.getUser_2();
        String useid = "";
        if (user != null) useid = user.getId();
        // Opened before the request; both callback paths close it.
        showProgressDialog("正在请求数据..", true);
        String deviceId = "" + AppUtil.getdeviceid(this);
        PersonalNet.api_qcbList(this, useid, curPage + "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // On later pages curPage steps back so the same page is asked for again; page 1
                // never drops below 1.
                handler.sendEmptyMessageDelayed(-1, 1000L);
                if (curPage > 1) curPage--;
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed first so every reply, success or error, removes the dialog.
                closeProgressDialog();
                String responseStr = response.body().string();
                LogUtils.sysout("登录返回结果:" + responseStr);
                int code = JsonParserFirst.getRetCode(responseStr);
                // Code 0 is success; any other code takes the error path below.
                if (code == 0) {
                    // The 1-second delay lets it arrive after the 100 ms message for the same
                    // reply.
                    handler.sendEmptyMessageDelayed(0, 1000L);
                    originworks = QCBDetailed.objectFromData(responseStr, "data");
                    if (originworks != null && !originworks.equals("")) {
                        // islast is only ever set here and follows the flag of each reply.
                        islast = originworks.isLast();
                        // Below 2 means first load or refresh: an empty total shows the empty
                        // view, otherwise the page replaces the list.
                        if (curPage < 2) {
                            if (originworks.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100L);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100L);
                                originworksall = originworks;
                            }

                        } else {
                            //追加下一页数据
                            try {
                                // Takes the page number the server reports, so curPage follows the
                                // server rather than the local count.
                                curPage = originworks.getCurPage();
                                originworksall.getResults().addAll(originworks.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessageDelayed(3, 100L);
                        }


                    }else {
                        // For a later page with no data nothing is posted, so the shown rows stay.
                        if (curPage<2) handler.sendEmptyMessageDelayed(1, 100L);
                    }
                } else {//返回错误
                    responsemsg = JsonParserFirst.getRetMsg(responseStr);
                    if (curPage > 1) curPage--;
                    // Uses message 1, so an error shows the empty view and toasts the server text
                    // stored just above.
                    handler.sendEmptyMessageDelayed(1, 100L);
                }
            }
        });
    }

}

/*
 * Shows a paged list of records fetched through PersonalNet.api_qcbList, with pull-to-refresh and
 * load-more. getFlowerData requests the page held in curPage. Its callback stores the parsed page
 * in originworks and posts a message code, and handMsg then replaces (2) or appends (3) the
 * adapter's rows. curPage and islast are shared by the refresh listener and the callback: refresh
 * sets them back to page 1, while load-more advances curPage before requesting and the failure
 * paths step it back. onCreate requests the first page.
 */
package com.talrivik.tosing.module.ui.personal;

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
import com.talrivik.tosing.module.entry.QCBDetailed;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.FlowerRechargeActivity;
import com.talrivik.tosing.module.ui.personal.account.FlowerInformActivity;
import com.talrivik.tosing.module.ui.personal.adapter.QCBDetailedAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 签到
 */
public class SignDetailedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bt_back;
    private TextView right_text;
    private ImageView bt_right;
    private ListView host_list;
    private TextView top_text;
    private TwinklingRefreshLayout refreshLayout;
    private QCBDetailedAdapter madapter;
    User user = null;
    /**
     * Page to request next. It is 0 until onCreate sets 1, and it stays at 1 or above afterwards
     * because the rollbacks only run above 1.
     */
    private int curPage = 0;
    /**
     * Latest parsed page; handMsg reads its results, and it is assigned before codes 2 or 3 are
     * posted.
     */
    QCBDetailed originworks;//源数据解析结果
    /**
     * On page 1 it becomes the same object as originworks; later pages are appended to its result
     * list.
     */
    QCBDetailed originworksall;//所有解析结果
    /**
     * Set once a page reports it is the last; only pull-to-refresh clears it.
     */
    boolean islast = false;//是否为最后一页

    /**
     * Shown by code 1 when the first page is empty or unparsed; error codes replace it with the
     * server's message.
     */
    String responsemsg = "请求数据为空";

    @Override
    public void handMsg(Message msg) {
        // Codes: -1 network failure, 0 reply succeeded (calls initData), 1 toast responsemsg, 2
        // replace rows, 3 append rows.
        switch (msg.what) {
            case -1:
                //网络连接异常
                toast("联网登录出现网络异常错误");
                break;
            case 0:

                initData();
                break;
            case 1:
                toast(responsemsg);
                break;
            case 2:
                madapter.setDataList(originworks.getResults());
                break;
            case 3:
                madapter.addDataList(originworks.getResults());
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_myflower_detailed);
        BaseApplication applicationContext = (BaseApplication) getApplicationContext().getApplicationContext();
        user = BaseApplication.getUser_2();
        originworksall = new QCBDetailed();
        initView();
        initData();
        // Set to 1 before the first request, so that the callback takes the first-page branch
        // (curPage < 2).
        curPage = 1;
        getFlowerData();
    }

    private void initData() {
    }

    private void initView() {
        madapter = new QCBDetailedAdapter(this);
        bt_back = (ImageView) findViewById(R.id.back_last);//上一个界面
        top_text = (TextView) findViewById(R.id.center_text);//顶部文本
        right_text = (TextView) findViewById(R.id.back_next_left);//顶部文本
        bt_right = (ImageView) findViewById(R.id.back_next);

        host_list = (ListView) findViewById(R.id.lv_host_list);//列表

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        host_list.setAdapter(madapter);//填入适配器
        top_text.setText("我的鲜花数");
        right_text.setText("上传");

        bt_right.setOnClickListener(this);

        right_text.setVisibility(View.GONE);
        bt_right.setImageResource(R.mipmap.flower_info_show);
        bt_right.setVisibility(View.VISIBLE);

//设置点击事件
        //返回
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);

        bt_right.setOnClickListener(this);


        //点击监听
        host_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toast("点击了第" + position + "个");
            }
        });



        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Runs 2000 ms later on a Handler bound to the calling thread. It restarts from
                // page 1 and forgets islast. finishRefreshing is called once the request is sent,
                // not when the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        curPage = 1;
                        islast = false;
                        getFlowerData();
                        refreshLayout.finishRefreshing();
                    }

                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // curPage rises even when islast is true; pull-to-refresh sets it back to
                        // 1.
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
    public void onClick(View v) {
        switch (v.getId()) {
            //上一个界面
            case R.id.back_last:
                finishActivity();
                break;
            //查看明细
            case R.id.tv_host_details:
                toast("查看明细");
                break;
            //购买鲜花
            case R.id.tv_purchase_flower:
                //跳转到充值列表
                Intent intent = new Intent(SignDetailedActivity.this, FlowerRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.back_next:
                Intent signintent = new Intent(SignDetailedActivity.this, FlowerInformActivity.class);
                startActivity(signintent);
                break;
        }
    }

    /**
     * 获取鲜花数
     */


    public void getFlowerData() {
        user = new User();
        user = BaseApplication.getUser_2();
        // Stays empty when no user is stored, and the request is still sent with it.
        String uid = "";

        if (user != null) {
            uid = user.getId();

        }

        showProgressDialog("正在请求数据..", true);

        String imei = AppUtil.getdeviceid(SignDetailedActivity.this) + "";

        PersonalNet.api_qcbList(this, uid, curPage + "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                handler.sendEmptyMessageDelayed(-1, 1000);
                // Steps back from the load-more increment, so the same page is requested next
                // time.
                if (curPage > 1) curPage--;
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();//隐藏掉对话框


                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    // Code 0 also posts message 0 after 1000 ms, and that message calls initData.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    originworks = QCBDetailed.objectFromData(data, "data");
                    if (originworks != null && !originworks.equals("")) {
                        if (originworks.isLast()) {
                            islast = true;
                        }
                        // curPage 0 or 1 counts as the first page. A total of 0 shows the empty
                        // toast; otherwise the rows are replaced and originworksall points at this
                        // page.
                        if (curPage < 2) {
                            if (originworks.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                originworksall = originworks;
                            }

                        } else {
                            try {
                                // curPage is set to the page number the server reports. Any
                                // exception while appending the results is only logged, and code 3
                                // is posted either way.
                                curPage = originworks.getCurPage();
                                originworksall.getResults().addAll(originworks.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    } else if (curPage < 2) {
                        handler.sendEmptyMessageDelayed(1, 100);

                    }
                } else {
                    // 响应体已读取，错误信息从已读出的内容中解析
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    // Steps back from the load-more increment on an error code, as the
                    // network-failure path does.
                    if (curPage > 1) curPage--;
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        });
    }

}

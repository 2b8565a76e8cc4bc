/*
 * Shows the user's flower total and a paged list of flower records, with pull-to-refresh and
 * load-more. getFlowerData sends the uid and curPage through PersonalNet.api_ycList. Its callback
 * parses the reply into originworks and posts a message code through handler, which handMsg turns
 * into view changes: the list is replaced, appended to, or swapped for the empty view. curPage,
 * originworks, originworksall and responsemsg are shared between the callback and handMsg. The
 * flower count comes from the user held by BaseApplication and is redrawn in onStart and after
 * each successful request.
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
import com.talrivik.tosing.module.entry.OriginWorks;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.FlowerRechargeActivity;
import com.talrivik.tosing.module.ui.personal.adapter.AccountFlowerAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class MyFlowerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private TextView top_text;
    private TextView right_text;
    private ImageView bt_right;
    private TextView flower_count;
    private TextView host_details;
    private TextView purchase_flower;
    private ListView host_list;
    private AccountFlowerAdapter madapter;
    private LinearLayout no_data_show;
    /**
     * Latest parsed page. handMsg reads its results for messages 2 and 3, so the callback sets it
     * before posting those codes.
     */
    OriginWorks originworks;
    /**
     * Accumulated pages. It is replaced on a first-page reply and extended with each later page's
     * results.
     */
    OriginWorks originworksall;
    User user = null;
    //刷新加载框
    private TwinklingRefreshLayout refreshLayout;
    //翻页参数
    private int curPage = 0;
    //请求结果返回的操作
    String responsemsg = "请求数据为空";
    @Override
    public void handMsg(Message msg) {
        // Codes: -1 means network failure, 0 redraws the count, 1 shows the empty view, 2 replaces
        // the list with a first page, 3 appends a later page, and 4 shows the server message along
        // with the empty view.
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                initData();
                break;
            case 1:
                no_data_show.setVisibility(View.VISIBLE);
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
            case 4:
                toast(responsemsg);
                no_data_show.setVisibility(View.VISIBLE);
                break;
        }
    }

    //初始化的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_my_flower);
        // Created up front so a later page has an object to append to; if the append still throws,
        // the surrounding catch absorbs it.
        originworksall = new OriginWorks();

        //初始化系统控件
        initView();
        //初始化系统数据
        getFlowerData();
    }

    //初始化系统数据
    private void initData() {
        // Expects user to be non-null. The text is the getXhsum value followed by 朵.
        flower_count.setText(user.getXhsum() + "朵");
    }

    @Override
    protected void onStart() {
        super.onStart();
        //获取用户数据
        BaseApplication bb = (BaseApplication) getApplicationContext().getApplicationContext();
        // Reading the user again each time the screen starts lets the count show whatever
        // BaseApplication holds at that moment, for example after coming back from another screen.
        user = bb.getUser_2();
        //初始化系统数据
        initData();
    }

    //初始化系统控件
    private void initView() {
        //初始化适配器
        madapter = new AccountFlowerAdapter(this);
        //导航栏
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);
        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        flower_count = (TextView) findViewById(R.id.tv_flower_count);
        host_details = (TextView) findViewById(R.id.tv_host_details);
        purchase_flower = (TextView) findViewById(R.id.tv_purchase_flower);
        host_list = (ListView) findViewById(R.id.lv_host_list);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        host_list.setAdapter(madapter);
        top_text.setText(R.string.my_flower_num);
        right_text.setText("上传");
        bt_right.setOnClickListener(this);
        right_text.setVisibility(View.GONE);
        // The right icon is shown here and opens FlowerInformActivity through the back_next case
        // in onClick.
        bt_right.setImageResource(R.mipmap.flower_info_show);//设置图标
        bt_right.setVisibility(View.VISIBLE);//显示右侧图标
        host_details.setOnClickListener(this);
        purchase_flower.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        //加载数据列表的操作
        host_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is zero-based; the tap only shows a toast.
                toast("点击了第" + position + "个");
            }
        });
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //执行下拉刷新的操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh resets curPage to 1, which the reply handling still treats as
                        // a first page, so the list is replaced.
                        curPage = 1;//当前下载页
                        getFlowerData();
                        // finishRefreshing runs right after the request is queued, not when the
                        // reply arrives; the progress dialog covers the wait.
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //执行上拉加载的操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more advances curPage. From the initial 0 this gives 1, which still
                        // counts as a first page and replaces the list; 2 and above append.
                        curPage = curPage + 1;//当前下载页
                        getFlowerData();
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }
        });
    }

    //点击事件的处理方法
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.tv_host_details:
                //执行跳转到鲜花往来明细
                Intent intent = new Intent(MyFlowerActivity.this, MyFlowerDetailedActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_purchase_flower:
                //执行购买鲜花的页面跳转
                Intent inte = new Intent(MyFlowerActivity.this, FlowerRechargeActivity.class);
                startActivity(inte);
                break;
            case R.id.back_next:
                //执行跳转到鲜花使用说明页面
                Intent in = new Intent(MyFlowerActivity.this, FlowerInformActivity.class);
                startActivity(in);
                break;
        }
    }

    /**
     * 获取用户的列表数据
     */
    public void getFlowerData() {
        user = new User();
        //获取用户数据
        user = BaseApplication.getUser_2();
        // Without a user, uid stays empty and is still sent.
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        showProgressDialog("正在请求数据..", true);
        //获取设备标识
        String deviceId = "" + AppUtil.getdeviceid(this);
        PersonalNet.api_ycList(MyFlowerActivity.this, uid, curPage + "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求出现异常
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The failure message is delayed by one second, while the dialog is closed right
                // away.
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // 返回数据
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (0 == code) {
                    //代表数据请求成功
                    handler.sendEmptyMessageDelayed(0, 1000);
                    originworks = OriginWorks.objectFromData(data, "data");
                    if (originworks != null && !originworks.equals("")) {
                        // A curPage of 0 or 1 means a first page. A total of 0 shows the empty
                        // view; otherwise the list is replaced.
                        if (curPage < 2) {
                            if (originworks.getTotal() == 0) {
                                //代表当前没有数据可展示
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                // The first page becomes the base that later pages are appended
                                // to.
                                originworksall = originworks;
                            }
                        } else {
                            try {
                                // The server's page number overwrites curPage, so the next
                                // load-more continues from it; for example, a reply with curPage 3
                                // makes the next load-more request page 4.
                                curPage = originworks.getCurPage();
                                originworksall.getResults().addAll(originworks.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Posted even when the append throws, so the adapter still receives
                            // this page's results.
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    } else {
                        // A reply that does not parse shows the empty view only for a first page.
                        // For later pages nothing is posted and the list stays as it was.
                        if (curPage < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } else {
                    //代表请求数据失败，显示请求错误信心的文字
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(4, 100);
                }
            }
        });
    }
}

/*
 * Shows the current user's blacklist as a paged list with pull-to-refresh and load-more, and lets
 * a row be removed through the adapter's click callback. getBlackListData requests page curPage,
 * and its callbacks store the parsed page in blackname, update islast and blacknameall, and post
 * numeric codes to handler that match the cases of handMsg, which then redraws the title count,
 * the empty view or the adapter rows. curPage is shared state: refresh resets it to 1, load-more
 * increments it, and a failed later page decrements it again. After a successful delete, code 5 is
 * posted, which reloads from page 1. The first page is cached on success and read back when a
 * first-page request fails.
 */
package com.talrivik.tosing.module.ui.personal.setting;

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
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.BlackName;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.adapter.BlackListAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 黑名单
 */

public class BlackListActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<BlackName.ResultsBean> {

    private ImageView bt_back;//返回按钮
    private TextView top_text;//头部文字
    private TextView right_text;//右部文字布局
    private ImageView bt_right;//右部按钮
    int curPage = 1;//当前页数 1为第一页
    private ListView datalist;
    /**
     * Holds the most recently parsed page; handMsg cases 2 and 3 read it, so it must be assigned
     * before those codes are posted.
     */
    BlackName blackname;

    private BlackListAdapter madapter;

    private LinearLayout ll_no_data;//无数据显示信息
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Taken from the last response's isLast flag; load-more checks it before requesting another
     * page.
     */
    boolean islast = false;

    User user;

    BlackName.ResultsBean delectitem = null;

    /**
     * Server text from a non-zero return code; handMsg case 4 toasts it, so it is written before
     * code 4 is posted.
     */
    String responsemsg = null;

    /**
     * Cases: 1 shows the empty view with a zero count, 2 replaces the adapter rows with the first
     * page and shows its total (a total of 7 gives the blacklist title followed by （7）), 3 appends
     * the latest page, -1 toasts a network error, 4 toasts responsemsg, and 5 reloads from page 1
     * after a delete.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what){
            case 1:
                top_text.setText(getString(R.string.blacklist)+"（0）");
                refreshLayout.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
                break;
            case 2:
                top_text.setText(getString(R.string.blacklist)+"（"+blackname.getTotal()+"）");
                refreshLayout.setVisibility(View.VISIBLE);
                ll_no_data.setVisibility(View.GONE);
                madapter.setDataList(blackname.getResults());
                break;
            case 3:
                madapter.addDataList(blackname.getResults());
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 4:
                toast(responsemsg);
                break;
            case 5:
                // Resetting to 1 makes the response take the first-page branch, which replaces
                // rows instead of appending them.
                curPage=1;
                getBlackListData();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_black_list);

        // blacknameall starts as an empty BlackName so it is non-null before any response arrives;
        // the first non-empty page replaces it.
        blacknameall = new BlackName();

        // initView must run first because getBlackListData and handMsg use the adapter and views
        // it assigns.
        initView();
        initData();
        getBlackListData();
    }

    private void initData() {


    }

    private void initView() {
        madapter = new BlackListAdapter(this);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        right_text = (TextView) findViewById(R.id.back_next_left);
        bt_right = (ImageView) findViewById(R.id.back_next);

        datalist = (ListView) findViewById(R.id.lv_black_list);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data_show);
        //上拉刷新下拉加载
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);

        top_text.setText(getString(R.string.blacklist));
        right_text.setVisibility(View.GONE);
        datalist.setAdapter(madapter);
        // Registers this activity as the adapter's callback, so row actions reach click.
        madapter.setListener(this);
        datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        bt_back.setOnClickListener(this);
        right_text.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //2秒后调用刷新数据接口
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage=1;
                        getBlackListData();
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //2秒后调用加载数据接口
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page counter advances before islast is checked; if a later page then
                        // fails, the failure callback decrements it back.
                        curPage++;
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getBlackListData();
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back button acts; the two right-side controls have empty cases.
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next_left:
                break;
            case R.id.back_next:
                break;
            default:
                break;
        }
    }

    /**
     * 获取黑名单列表接口
     */
    public void getBlackListData() {

        // When no user is stored, uid stays empty and the request is still sent with it.
        user =new User();
        user= BaseApplication.getUser_2();
        String uid = "";
        if (user!=null){
            uid = user.getId();
        }
        showProgressDialog("正在请求数据..",true);
        // The page number is sent as a decimal string, for example page 3 as 3.
        PersonalNet.api_blackList(this, uid, curPage+"", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // The error toast is delayed 1000 ms while the cached first page is posted at 100
                // ms, so cached rows appear before the toast.
                handler.sendEmptyMessageDelayed(-1,1000);
                closeProgressDialog();
                //读取本地存储的数据
                if (curPage<2){
                    blackname = new BlackName();
                    String data = SharedPrefManager.getInstance().getCacheApiBlackList();
                    if (data!=null&&!data.equals("")) {
                        blackname = blackname.objectFromData(data, "data");
                        if (blackname!=null) {
                            LogUtils.sysout("nearperson=" + blackname);
                            handler.sendEmptyMessageDelayed(2,100);
                        }else {
                            LogUtils.sysout("没有保存数据");
                        }
                    }
                }else {
                    curPage--;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("黑名单返回结果:" + data);
                // A return code of 0 means success; any other code takes the message branch below.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    blackname = blackname.objectFromData(data, "data");
                    if (blackname != null && !blackname.equals("")) {
                        if (blackname.isLast()){
                            islast = true;
                        }else {
                            islast =false;
                        }
                        // curPage below 2 means the first page. A total of 0 shows the empty view;
                        // otherwise the page becomes blacknameall and the raw response text is
                        // cached for the failure path.
                        if (curPage<2){
                            if (blackname.getTotal()==0){
                                handler.sendEmptyMessageDelayed(1, 100);
                            }else {
                                handler.sendEmptyMessageDelayed(2,100);
                                blacknameall = blackname;
                                SharedPrefManager.getInstance().cacheApiBlackList(data);
                            }

                        }else {
                            // Later pages are appended to blacknameall's results; any exception
                            // from this merge is only printed, and code 3 is still posted so the
                            // adapter appends the page.
                            try {
                                blacknameall.getResults().addAll(blackname.getResults());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessageDelayed(3, 100);
                        }

                    }else {
                        // On a later page with nothing parsed, no code is posted and the list
                        // stays as it is.
                        if (curPage<2) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }

                }else {
                    // A non-zero code on the first page shows the empty state; on later pages the
                    // server text is shown and the loaded rows stay.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    if (curPage<2) {
                        handler.sendEmptyMessageDelayed(1,100);
                    }else {
                        handler.sendEmptyMessageDelayed(4,100);
                    }
                }
            }
        });

    }

    /**
     * 删除黑名单接口
     */
    public void delectBlackData(BlackName.ResultsBean item) {

        // Both the user id and the item id must be non-empty, otherwise a toast is shown and no
        // request is made. Only the item id is sent to the server.
        user =new User();
        user= BaseApplication.getUser_2();
        String uid = "";
        String id ="";
        if (user!=null){
            uid = user.getId();
        }
        if (item!=null&&item.getId()!=null&&!item.equals("")){
            id = item.getId();
        }
        if (uid.equals("")||id.equals("")){
            toast("获取相关数据出错，请确认");
            return;
        }
        showProgressDialog("正在请求数据..",true);
        PersonalNet.api_delectblack(this, item.getId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // A failed delete only toasts after 1000 ms; the list is not reloaded.
                handler.sendEmptyMessageDelayed(-1,1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("黑名删除回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                // On success the list is reloaded from page 1 through code 5 instead of removing
                // the row locally.
                if (code == 0) {
                    //刷新数据
                    handler.sendEmptyMessageDelayed(5,100);

                }else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    handler.sendEmptyMessageDelayed(4,100);
                }
            }
        });
    }

    //本地数据
    BlackName blacknameall;
    //移除本地黑名单数据
    public void removeBlackData(BlackName.ResultsBean item) {

        // Removes the first entry in blacknameall whose id equals the item's id and stops after
        // that one removal. A null item or null id removes nothing, and the adapter is not
        // notified here.
        if (item!=null) {
            String itemid = item.getId();
            if (blacknameall != null && blacknameall.getResults().size() > 0) {
                int size = blacknameall.getResults().size();
                for (int i = 0; i < size; i++) {
                    if (itemid != null && itemid.equals(blacknameall.getResults().get(i).getId())) {
                        blacknameall.getResults().remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only opt 1 is acted on: a non-null item is passed to delectBlackData, and other values are
     * ignored.
     */
    @Override
    public void click(int opt, BlackName.ResultsBean item) {

        LogUtils.sysout("移除黑名单！11111111111 item = ");
        delectitem = item;
        switch (opt){
            case 1:
                if (item!=null){
                    delectBlackData(item);
                }
                break;
            default:
                break;
        }
    }


}

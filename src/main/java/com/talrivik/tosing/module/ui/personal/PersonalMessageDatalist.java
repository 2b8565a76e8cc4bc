/*
 * Shows a paged list of personal notifications for one category, chosen by the numeric "type"
 * string extra. getData requests the current page through PersonalNet.api_xinFsList and parses the
 * reply into a Fans page. The callback then posts a message code to handler, and handMsg acts on
 * it by showing the empty view, replacing the adapter contents or appending to them.
 * Pull-to-refresh sets curPage back to 1, and load-more advances it unless the last reply was
 * flagged as the final page. mFansall collects every loaded page; clicking a row in the comment
 * categories flattens it into parallel lists for OriginDetailsActivity.
 */
package com.talrivik.tosing.module.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.talrivik.tosing.module.entry.Fans;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalMessageAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalMessageDatalist extends BaseActivity implements View.OnClickListener {

    /*原唱所需参数*/
    String id;
    /**
     * Scratch values that getIntentData fills for each result in turn before adding them to the
     * matching lists.
     */
    String musictype;
    String name;
    String singerName;
    String ycvipid;

    private ImageView personal_back, personal_message;
    /**
     * mFans holds the page parsed most recently. handMsg cases 2 and 3 read it when the message is
     * handled, not when it was posted.
     */
    Fans mFans = null;
    /**
     * Holds the first non-empty page, with the results of later pages appended. Row clicks index
     * into it.
     */
    Fans mFansall = null;
    User user = null;
    private TextView personal_top_show;
    private ListView personal_message_datalist;
    private LinearLayout no_data_show;
    private PersonalMessageAdapter madapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Stays -1 if the extra is missing or not numeric. Then no title is set, clicks do nothing,
     * and "-1" is sent as the category.
     */
    private int type = -1;
    private int curPage = 0;
    private int message_ttype;
    private ArrayList<String> ycvipids = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();
    /**
     * Replaced with the server's message whenever the reply code is not 0.
     */
    String responsemsg = "请求数据为空";
    /**
     * Set from isLast() on each parsed reply. Load-more checks it before asking for another page.
     */
    boolean islast = false;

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
                madapter.setDataList(mFans.getResults());
                break;
            case 3:
                madapter.addDataList(mFans.getResults());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_message_datalist);

        user = BaseApplication.getUser_2();
        Intent intent = getIntent();
        try {
            // parseInt throws on a null or non-numeric extra. The catch only logs, so type keeps
            // its default of -1.
            type = Integer.parseInt(intent.getStringExtra("type"));
            LogUtils.sysout("intent.getStringExtra( \"type\" )" + type);
        } catch (Exception e) {
            Log.e("Integer.parseInt", "Integer.parseInt");
        }

        // The views and adapter must be bound before the first request, because handMsg touches
        // no_data_show, refreshLayout and madapter.
        initView();
        initData();
        // Page 1 makes the first reply take the first-page branch (curPage < 2) in getData.
        curPage = 1;
        getData();
    }

    private void initData() {
    }

    private void initView() {
        personal_back = (ImageView) findViewById(R.id.back_last);
        personal_message = (ImageView) findViewById(R.id.back_next);
        personal_top_show = (TextView) findViewById(R.id.center_text);
        personal_message_datalist = (ListView) findViewById(R.id.lv_message_datalist);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        personal_message.setVisibility(View.GONE);
        personal_back.setOnClickListener(this);

        no_data_show = (LinearLayout) findViewById(R.id.ll_no_data_show);
        madapter = new PersonalMessageAdapter(this);
        personal_message_datalist.setAdapter(madapter);
        // Category numbers map to titles, with 50 used for likes.
        switch (type) {
            case 1:
                personal_top_show.setText("新粉丝");
                break;
            case 2:
                personal_top_show.setText("新评论");
                break;
            case 3:
                personal_top_show.setText("评论回复");
                break;
            case 4:
                personal_top_show.setText("收到鲜花");
                break;
            case 5:
                personal_top_show.setText("新收藏");
                break;
            case 6:
                personal_top_show.setText("新转发");
                break;
            case 50:
                personal_top_show.setText("新点赞");
                break;
            default:
                break;
        }
        // TwinklingRefreshLayout实现下拉刷新和上拉加载更多
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // 发起网络请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getData();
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
                        // The page number is raised before the islast check so that getData sends
                        // the next page. If the request fails, onFailure steps it back.
                        curPage++;
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getData();
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);
            }
        });

        /*ListView的点击事件，需要复用原唱代码，实现跳转的页面是OriginDetailsActivity*/
        personal_message_datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the comment categories (2 and 3) open the track. Other categories ignore
                // clicks.
                switch (type) {
                    case 2:   //评论详情处跳转到原唱
                        startMusic(position);
                        break;
                    case 3:  //评论回复处跳转到原唱
                        startMusic(position);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*开启原唱*/
    public void startMusic(int postion) {
        // The ListView row index is passed unchanged as the index into the parallel lists built
        // from mFansall.
        getIntentData();//将页面所需数据放入ArrayList中，再通过Intent传给原唱页面
        Intent intent = new Intent(this, OriginDetailsActivity.class);
        // Same five list keys as getIntentData fills; "postion" is the key the position is stored
        // under.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        bundle.putStringArrayList("ycvipids", ycvipids);

        intent.putExtras(bundle);
        intent.putExtra("postion", postion);
        startActivity(intent);
    }

    /*Intent赋值*/
    public void getIntentData() {
        // Clearing first stops repeated clicks from stacking duplicate entries. The loop needs
        // mFansall to be set, which happens only after a first page with a non-zero total.
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        singerNames.clear();
        for (int i = 0; i < mFansall.getResults().size(); i++) {
            id = mFansall.getResults().get(i).getYcId();
            musictype = mFansall.getResults().get(i).getType();
            name = mFansall.getResults().get(i).getName();
            singerName = mFansall.getResults().get(i).getName();
            ycvipid = mFansall.getResults().get(i).getYcVipId();
            ycvipids.add(ycvipid);
            ids.add(id);
            types.add(musictype);
            names.add(name);
            singerNames.add(singerName);
        }
    }

    public void getData() {
        // The user is fetched again from BaseApplication if it was not available at creation.
        if (user == null || user.equals("")) {
            user = BaseApplication.getUser_2();
        }
        // With no user, an empty uid is sent.
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        showProgressDialog("正在请求数据..", true);
        String deviceid = "" + AppUtil.getdeviceid(this);
        // OkHttp runs this callback off the main thread. That is why all view changes go through
        // handler messages rather than touching views here.
        PersonalNet.api_xinFsList(this, uid, "" + curPage, "" + type, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                // Undoes the load-more increment, but never drops below page 1.
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessageDelayed(-1, 1000);
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                // The body can be read as a string only once, so the JSON is kept in json for
                // every parse below.
                String json = response.body().string();
                LogUtils.sysout("登录返回结果:" + json);
                int code = JsonParserFirst.getRetCode(json);
                // Code 0 means success. Any other code records the message and shows the empty
                // view.
                if (code == 0) {
                    // Posts code 0, whose handler calls initData, one second later.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    mFans = Fans.objectFromData(json, "data");
                    if (mFans != null && !mFans.equals("")) {
                        if (mFans.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }
                        // First page: a total of 0 shows the empty view (code 1). Otherwise the
                        // list is replaced (code 2) and this page becomes mFansall. For example,
                        // curPage 1 with total 5 sends code 2.
                        if (curPage < 2) {
                            if (mFans.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                mFansall = mFans;
                            }
                        } else {
                            try {
                                // curPage is set to the page the server reports. If mFansall was
                                // never set, the NullPointerException is caught and printed, and
                                // code 3 is still posted.
                                curPage = mFans.getCurPage();
                                mFansall.getResults().addAll(mFans.getResults());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    } else {
                        // A page that fails to parse changes the screen only on the first page; on
                        // later pages nothing is posted.
                        if (curPage < 2) {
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

    /**
     * Uses its own numbering, separate from initView's: 5 means likes here and 0 gives a generic
     * title.
     */
    private void initTopText() {
        switch (message_ttype) {
            case 0:
                personal_top_show.setText("消息");
                break;
            case 1:
                personal_top_show.setText("新粉丝");
                break;
            case 2:
                personal_top_show.setText("新评论");
                break;
            case 3:
                personal_top_show.setText("评论回复");
                break;
            case 4:
                personal_top_show.setText("收到鲜花");
                break;
            case 5:
                personal_top_show.setText("新点赞");
                break;
            case 6:
                personal_top_show.setText("新收藏");
                break;
            case 7:
                personal_top_show.setText("新转发");
                break;
            default:
                break;
        }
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

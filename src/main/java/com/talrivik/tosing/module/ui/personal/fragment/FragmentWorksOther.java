/*
 * Shows the signed-in user's other works as a paged list, loading pages through
 * PersonalNet.api_TransWork and deleting rows through api_delZf. The network callbacks do not
 * update views themselves; they post numbered messages to handler, and handMsg switches on those
 * codes to refresh the adapter, the empty-state text and tab 2's count on PersonalActivity.
 * curPage is the page to request next, islast blocks further load-more requests, and list mirrors
 * the adapter rows so a click position maps back to an entry. The adapter is created in initData
 * rather than initViews, so initViews must have set listView first.
 */
package com.talrivik.tosing.module.ui.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.CollectionBean;
import com.talrivik.tosing.module.entry.MyWorkInfo;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.PersonalActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalCollectAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
其他作品页面
 */
@SuppressLint("ValidFragment")
public class FragmentWorksOther extends BaseFragment implements AdapterCommonListener<CollectionBean.ResultsBean> {

    private ListView listView;
    private TextView defaultTv;
    PersonalCollectAdapter madapter;

    /**
     * Scratch values overwritten on each pass of getIntentData's loop; afterwards they hold the
     * last kept entry's values.
     */
    String songId, musicType, songName, singerName, ycvipid;
    /**
     * Parallel lists rebuilt by getIntentData on every click and sent as extras; index i in each
     * list refers to the same entry.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> types = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> ycvipids = new ArrayList<>();

    /**
     * Replaced by a copy of page 1 on message 2 and extended on message 3, so list.get(position)
     * in the click listener is the clicked row.
     */
    List<CollectionBean.ResultsBean> list;
    private TwinklingRefreshLayout refreshLayout;
    User user;
    PersonalActivity personalActivity;
    /**
     * Overwritten by every parsed page response, so it always holds the latest one;
     * mOriginWorkNewAll keeps the first-page bean after later responses replace this field.
     */
    CollectionBean mOriginWorkNew = new CollectionBean();
    CollectionBean mOriginWorkNewAll;
    String userId = null;
    /**
     * Replaced with the server's message whenever a load or delete returns a non-zero code.
     */
    String responsemsg = "请求数据为空";
    MyWorkInfo.ResultsBean mWorkInfo = null;
    /**
     * 1-based page to request next: set to 1 by refresh and delete, raised by load-more, lowered
     * when a later-page request fails, and synced to the server's page in messages 2 and 3.
     */
    int curPage = 1;
    boolean islast = false;
    /**
     * Total from the latest successful page response; shown on tab 2, and shown minus one right
     * after a delete.
     */
    int workNum;
    int newpostion=0;
    int total;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a PersonalActivity; any other activity makes this cast throw
        // ClassCastException.
        personalActivity = (PersonalActivity) getActivity();
    }

    /**
     * For messages 2 and 3, arg1 is the page number the server reported and obj is the parsed
     * CollectionBean.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // Re-runs initData, which builds a new adapter and requests whatever page curPage
                // holds.
                initData();
                break;
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1://无数据
                defaultTv.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // The adapter is emptied as well as hidden, so rows from an earlier load are gone
                // once a later page-1 load returns nothing.
                madapter.setDataList(null);
                break;
            case 2://有数据
                defaultTv.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Set list to a copy of the results the adapter gets, so click positions and list
                // entries agree.
                curPage = msg.arg1;
                // Unlike the collection tab, a null results list is tolerated here and leaves list
                // null, which later clicks treat as a missing work.
                list = ((CollectionBean) msg.obj).getResults();
                if (list != null) {
                    // The copy keeps list apart from the bean's results list, which becomes
                    // mOriginWorkNewAll and is appended to by the network callback; if list shared
                    // it, each later page would be added twice.
                    list = new ArrayList<>(list);
                }
                madapter.setDataList(((CollectionBean) msg.obj).getResults());
                // Tab 2 is this tab's title; workNum was set by the same response that produced
                // this message.
                personalActivity.setTabText(2,workNum);
                break;
            case 3:           //加载更多
                defaultTv.setVisibility(View.GONE);
                curPage = msg.arg1;
                if (list != null) {
                    list.addAll(((CollectionBean) msg.obj).getResults());
                }
                madapter.addDataList(((CollectionBean) msg.obj).getResults());
                break;
            case 333:
                LogUtils.sysout("保存成功之后，去上传");
                break;
            case 5:
                // The list is reloaded from page 1. The tab shows workNum - 1 at once because
                // workNum still holds the pre-delete total; the reload's message 2 then sets the
                // new total, if above zero. No failure message exists here, so a failed delete
                // shows nothing.
                curPage = 1;
                toast("作品已删除");
                getOriginWorkData();
                if (personalActivity != null) {
                    personalActivity.setTabText(2, workNum - 1);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_works;
    }

    @Override
    protected void initViews() {
        listView = (ListView) root.findViewById(R.id.fragment_works_lv);//音乐列表
        defaultTv = (TextView) root.findViewById(R.id.fragment_works_default);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.refreshLayout);

        //下拉刷新上拉加载
        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits 2000 ms, then loads page 1; finishRefreshing runs as soon as the request
                // is started, not when its response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        getOriginWorkData();
                        refreshLayout.finishRefreshing();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // curPage is raised before the islast check, so on the last page it ends
                        // one past it with nothing requested; refresh or delete later reset it to
                        // 1.
                        curPage++;
                        if (islast) {
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        } else {
                            getOriginWorkData();
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 2000);
            }
        });
    }
    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose ycId is null or empty cannot be opened.
                if (list==null||
                        list.get(position).getYcId() == null||
                        list.get(position).getYcId().equals("")) {
                    toast("作品不存在或已被删除！");
                } else {
                    // Must run before the extras are added, because it fills ids, types, names,
                    // ycvipids and newpostion.
                    getIntentData(list.get(position));
                    Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ids", ids);
                    bundle.putStringArrayList("types", types);
                    bundle.putStringArrayList("names", names);
                    bundle.putStringArrayList("ycvipids", ycvipids);
                    intent.putExtras(bundle);
                    // The position counts only entries with a ycId, so it can be smaller than the
                    // list position.
                    intent.putExtra("postion", newpostion);
                    getActivity().startActivity(intent);
                }
            }
        });
    }
    /**
     * Example: list holds A (ycId "a"), B (ycId "") and C (ycId "c"); clicking C gives ids
     * ["a","c"] and newpostion 1, because B is skipped. If several entries share the clicked ycId,
     * the last one sets newpostion.
     */
    public void getIntentData(CollectionBean.ResultsBean item) {
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        newpostion=0;
        int conut=0;
        if (list != null) {
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getYcId() != null && !list.get(i).getYcId().equals("")) {
                        if (list.get(i).getYcId() == null) {
                            songId = list.get(i).getId();
                        } else {
                            songId = list.get(i).getYcId();
                        }
                        if(item.getYcId().equals(songId)){
                            newpostion=conut;
                        }
                        conut++;
                        musicType = list.get(i).getType();
                        songName = list.get(i).getName();
                        ycvipid = list.get(i).getYcVipId();
                        ids.add(songId);
                        types.add(musicType);
                        names.add(songName);
                        ycvipids.add(ycvipid);
                    }
                }
            }

        }

    }

    @Override
    protected void initData() {
        // A new adapter is built on each call, so message 0 drops the rows shown before; listView
        // must already be set by initViews. curPage is not reset here.
        madapter = new PersonalCollectAdapter(getActivity());
        madapter.setListener(this);
        listView.setAdapter(madapter);
        getOriginWorkData();
    }

    /**
     * Requests page curPage for the current user; the response is parsed and posted as message 1,
     * 2 or 3, or -1 on network failure.
     */
    public void getOriginWorkData() {
        //  API 参数

        userId = BaseApplication.getUser_2().getId();
        // Captured now because curPage can change before the callback runs, and the response
        // handling must know which page this request asked for.
        final int page = curPage;
        PersonalNet.api_TransWork(userId, "" + curPage, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Undoes the load-more increment, so the next load-more asks for the same page
                // again.
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 成功
                    mOriginWorkNew = CollectionBean.objectFromData(data, "data");
                    if (mOriginWorkNew != null && !mOriginWorkNew.equals("")) {
                        workNum=mOriginWorkNew.getTotal();
                        // Updated on every parsed response, including empty ones, so a later
                        // load-more sees the newest flag.
                        if (mOriginWorkNew.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }
                        // A first page, or any page while mOriginWorkNewAll is null, replaces
                        // everything. Later pages append to mOriginWorkNewAll.
                        if (page < 2 || mOriginWorkNewAll == null) {
                            total = mOriginWorkNew.getTotal();
                            if (mOriginWorkNew.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);//无数据
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(2, mOriginWorkNew.getCurPage(), 0, mOriginWorkNew), 100);//有数据
                                mOriginWorkNewAll = mOriginWorkNew;
                                //缓存数据
                                SharedPrefManager.getInstance().cacheApioriginfirst(data);
                            }

                        } else {
                            // The appended page reaches the view through message 3, which adds the
                            // same results to list and the adapter.
                            mOriginWorkNewAll.getResults().addAll(mOriginWorkNew.getResults());
                            handler.sendMessageDelayed(handler.obtainMessage(3, mOriginWorkNew.getCurPage(), 0, mOriginWorkNew), 100);//添加数据
                        }


                    } else {
                        if (page < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);//无数据
                        }
                    }
                } else {
                    // A non-zero code keeps the server's message and clears the list only for page
                    // 1; a failed later page leaves the shown rows as they are.
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    if (page < 2) {
                        handler.sendEmptyMessageDelayed(1, 100);//无数据
                    }
                }
            }
        });
    }


    @Override
    public void click(int opt, CollectionBean.ResultsBean item) {
        // Only code 10 is handled, and only a null item is rejected; an item with a null or empty
        // id is still sent to delectWorkData.
        switch (opt) {
            case 10:
                if (item != null) {
                    delectWorkData(item);
                }
                break;

        }
    }


    /**
     * Removes the work by item id through api_delZf. Only code 0 changes the view, by posting
     * message 5 after 100 ms; a network failure does nothing, and a non-zero code only records the
     * server's message in responsemsg.
     */
    public void delectWorkData(CollectionBean.ResultsBean item) {
        // API 参数

        userId = BaseApplication.getUser_2().getId();
        PersonalNet.api_delZf(item.getId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 成功
                    handler.sendEmptyMessageDelayed(5, 100);//删除成功
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                }
            }
        });
    }
}

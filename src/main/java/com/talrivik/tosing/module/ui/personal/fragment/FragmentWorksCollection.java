/*
 * Shows the signed-in user's collected works as a paged list, loading pages through
 * PersonalNet.api_CollectionWork and deleting rows through api_delSc. The network callbacks do not
 * update views themselves; they post numbered messages to handler, and handMsg switches on those
 * codes to refresh the adapter, the empty-state text and tab 1's count on PersonalActivity.
 * curPage is the page to request next, islast blocks further load-more requests, and list mirrors
 * the adapter rows so a click position maps back to an entry. A click rebuilds four parallel id,
 * type, name and ycvipid lists from list and opens OriginDetailsActivity at the clicked entry's
 * index among them.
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
收藏作品页面
 */
@SuppressLint("ValidFragment")
public class FragmentWorksCollection extends BaseFragment implements AdapterCommonListener<CollectionBean.ResultsBean> {

    private ListView listView;
    private TextView defaultTv;
    PersonalCollectAdapter madapter;
    /**
     * Replaced by a copy of page 1 on message 2 and extended on message 3, so list.get(position)
     * in the click listener is the clicked row.
     */
    private List<CollectionBean.ResultsBean> list;//列表数据
    private TwinklingRefreshLayout refreshLayout;
    User user;
    /**
     * Scratch values overwritten on each pass of getIntentData's loop; afterwards they hold the
     * last kept entry's values.
     */
    String songId, musicType, songName, singerName, ycvipid;
    /**
     * Total from the latest successful page response; shown on tab 1, and shown minus one right
     * after a delete.
     */
    int workNum;
    /**
     * Parallel lists rebuilt by getIntentData on every click and sent as extras; index i in each
     * list refers to the same entry.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> types = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> ycvipids = new ArrayList<>();
    PersonalActivity personalActivity;
    /**
     * mOriginWorkNewAll holds the bean of the last non-empty first page; the network callback
     * appends each later page's results to it.
     */
    CollectionBean mOriginWorkNew, mOriginWorkNewAll;
    String userId = null;
    /**
     * 1-based page to request next: set to 1 by initData, refresh and delete, raised by load-more,
     * lowered again when a later-page request fails, and synced to the server's page in messages 2
     * and 3.
     */
    int curPage = 1;
    /**
     * Copied from the last parsed response's isLast flag; while true, load-more shows a toast
     * instead of requesting.
     */
    boolean islast = false;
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
                // Set list to a copy of the results the adapter gets, so clicked rows and list
                // entries agree.
                curPage = msg.arg1;
                // The copy also keeps list apart from the bean's results list, which becomes
                // mOriginWorkNewAll and is appended to by the network callback; if list shared it,
                // each later page would be added twice, there and in case 3.
                list = new ArrayList<>(((CollectionBean) msg.obj).getResults());
                madapter.setDataList(((CollectionBean) msg.obj).getResults());
                // Tab 1 is this tab's title; workNum was set by the same response that produced
                // this message.
                personalActivity.setTabText(1,workNum);
                break;
            case 3:           //加载更多
                defaultTv.setVisibility(View.GONE);
                curPage = msg.arg1;
                // list is still null when no first page has arrived yet; the adapter is extended
                // either way.
                if (list != null) {
                    list.addAll(((CollectionBean) msg.obj).getResults());
                }
                madapter.addDataList(((CollectionBean) msg.obj).getResults());
                break;
            case 333:
                LogUtils.sysout("保存成功之后，去上传");
                break;
            case -5:
                toast("作品删除失败");
                break;

            case 5:
                // The list is reloaded from page 1. The tab shows workNum - 1 at once because
                // workNum still holds the pre-delete total; the reload's message 2 then sets the
                // server's new total, if it is above zero.
                curPage = 1;
                toast("作品已删除");
                getOriginWorkData();
                if (personalActivity != null) {
                    personalActivity.setTabText(1, workNum - 1);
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

        // The listener routes adapter actions to click, where code 10 means delete.
        madapter = new PersonalCollectAdapter(getActivity());
        madapter.setListener(this);
        listView.setAdapter(madapter);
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
                        // one past it with nothing requested; refresh, delete or initData later
                        // reset it to 1.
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
     * ["a","c"] and newpostion 1, because B is skipped and conut counts only kept entries.
     * item.getYcId() must be non-null; the click listener ensures this.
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
                        // If several entries share the clicked ycId, the last one sets newpostion.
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
        mOriginWorkNew = new CollectionBean();
        // Starts from page 1 so the first response replaces any earlier rows.
        curPage = 1;
        getOriginWorkData();
    }

    /**
     * Requests page curPage for the current user; the response is parsed and posted as message 1,
     * 2 or 3, or -1 on network failure.
     */
    public void getOriginWorkData() {
        // API 参数

        userId = BaseApplication.getUser_2().getId();
        // Captured now because curPage can change before the callback runs, and the response
        // handling must know which page this request asked for.
        final int page = curPage;
        PersonalNet.api_CollectionWork(userId, "" + curPage,new Callback() {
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
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);
                // A non-zero code or an unparsed body clears the list only for page 1; a failed
                // later page leaves the shown rows as they are.
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 成功
                    CollectionBean bean = CollectionBean.objectFromData(data, "data");
                    if (bean != null && !bean.equals("")) {
                        workNum=bean.getTotal();
                        // Updated on every parsed response, including empty ones, so a later
                        // load-more sees the newest flag.
                        if (bean.isLast()) {
                            islast = true;
                        } else {
                            islast = false;
                        }
                        // A first-page response, or any page while mOriginWorkNewAll is null,
                        // replaces everything. A later page is appended to mOriginWorkNewAll.
                        if (page < 2 || mOriginWorkNewAll == null) {
                            total = bean.getTotal();
                            if (bean.getTotal() == 0) {
                                handler.sendEmptyMessageDelayed(1, 100);//无数据
                            } else {
                                handler.sendMessageDelayed(handler.obtainMessage(2, bean.getCurPage(), 0, bean), 100);//有数据
                                mOriginWorkNewAll = bean;
                                //缓存数据
                                SharedPrefManager.getInstance().cacheApioriginfirst(data);
                            }

                        } else {
                            // The appended page reaches the view through message 3, which adds the
                            // same results to list and the adapter.
                            mOriginWorkNewAll.getResults().addAll(bean.getResults());
                            handler.sendMessageDelayed(handler.obtainMessage(3, bean.getCurPage(), 0, bean), 100);//添加数据
                        }


                    } else {
                        if (page < 2) {
                            handler.sendEmptyMessageDelayed(1, 100);//无数据
                        }
                    }
                } else if (page < 2) {
                    handler.sendEmptyMessageDelayed(1, 100);//无数据
                }
            }
        });
    }

    /**
     * Only code 10 is handled: the item is deleted when its id is non-null and non-empty; other
     * codes do nothing.
     */
    @Override
    public void click(int opt, CollectionBean.ResultsBean item) {
        switch (opt) {
            case 10:
                if (item!=null&&item.getId()!=null&&!item.getId().equals("")) {
                    delectWorkData(item);
                }
                break;

        }
    }


    /**
     * Removes the collection entry by item id through api_delSc; code 0 posts message 5, which
     * reloads page 1, while a network failure or non-zero code posts -5 for a toast.
     */
    public void delectWorkData(CollectionBean.ResultsBean item) {
        // API 参数

        userId = BaseApplication.getUser_2().getId();
        PersonalNet.api_delSc(item.getId(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //  暂时没有联网
                handler.sendEmptyMessage(-5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("删除收藏返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    // 成功
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(-5);
                }
            }
        });
    }
}

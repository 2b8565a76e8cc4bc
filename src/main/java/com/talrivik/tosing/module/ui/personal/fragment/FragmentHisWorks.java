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
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalHisAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * TA的作品：他人主页的原创作品列表（下拉刷新、上拉加载），点击进入作品详情。
 * The first page is requested in onCreate; the list handed to the constructor is not used, the
 * fragment loads its own pages.
 */
@SuppressLint("ValidFragment")
public class FragmentHisWorks extends BaseFragment implements AdapterCommonListener<OriginWorkNew.ResultsBean> {
    private ListView listView;
    private TextView imageView;
    private TwinklingRefreshLayout refreshLayout;
    PersonalHisAdapter madapter;
    int worksType;
    int tag;
    String hisId;
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> types = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> ycvipids = new ArrayList<>();

    OriginWorkNew mOriginWorkNewAll = new OriginWorkNew();
    OriginWorkNew mOriginWorkNew;
    int curPage = 1;
    boolean islast = false;
    int newpostion = 0;

    public FragmentHisWorks(int worksType, List<OriginWorkNew.ResultsBean> list, int tag, String hisId) {
        super();
        this.worksType = worksType;
        this.tag = tag;
        this.hisId = hisId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curPage = 1;
        getOriginWorkData();
    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                imageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                imageView.setVisibility(View.GONE);
                madapter.setDataList(mOriginWorkNew.getResults());
                break;
            case 3:
                madapter.addDataList(mOriginWorkNew.getResults());
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_works;
    }

    @Override
    protected void initViews() {
        listView = (ListView) root.findViewById(R.id.fragment_works_lv);
        imageView = (TextView) root.findViewById(R.id.fragment_works_default);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.refreshLayout);
        madapter = new PersonalHisAdapter(getActivity());
        madapter.setListener(this);
        listView.setAdapter(madapter);

        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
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
                        if (islast) {
                            toast("没有更多的数据了");
                        } else {
                            curPage = curPage + 1;
                            getOriginWorkData();
                        }
                        refreshLayout.finishLoadmore();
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
                OriginWorkNew.ResultsBean item = madapter.getItem(position);
                if (item.getYcId() == null || item.getYcId().equals("")) {
                    toast("作品不存在或已被删除！");
                } else {
                    getIntentData(item);
                    Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ids", ids);
                    bundle.putStringArrayList("types", types);
                    bundle.putStringArrayList("names", names);
                    bundle.putStringArrayList("ycvipids", ycvipids);
                    intent.putExtras(bundle);
                    intent.putExtra("postion", newpostion);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void click(int opt, OriginWorkNew.ResultsBean item) {
    }

    /**
     * 把列表中所有作品放入 ids/types/names/ycvipids，newpostion 为所点作品在其中的位置。
     */
    public void getIntentData(OriginWorkNew.ResultsBean item) {
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        newpostion = 0;
        List<OriginWorkNew.ResultsBean> rows = mOriginWorkNewAll.getResults();
        if (rows == null) {
            return;
        }
        for (OriginWorkNew.ResultsBean row : rows) {
            if (row.getYcId() == null || row.getYcId().equals("")) {
                continue;
            }
            if (row == item) {
                newpostion = ids.size();
            }
            ids.add(row.getYcId());
            types.add(row.getType());
            names.add(row.getName());
            ycvipids.add(row.getYcVipId());
        }
    }

    @Override
    protected void initData() {
        if (mOriginWorkNewAll.getResults() != null) {
            madapter.setDataList(mOriginWorkNewAll.getResults());
        }
    }

    /**
     * 获取TA的原创作品（curPage 页）：第 1 页替换列表，之后的页追加。
     */
    public void getOriginWorkData() {
        PersonalNet.api_OriginWork(hisId, curPage + "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("TA的作品返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    OriginWorkNew page = OriginWorkNew.objectFromData(data, "data");
                    if (page == null) {
                        if (curPage < 2) {
                            handler.sendEmptyMessage(1);
                        }
                        return;
                    }
                    islast = page.isLast();
                    mOriginWorkNew = page;
                    if (curPage < 2) {
                        if (page.getTotal() == 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            mOriginWorkNewAll = new OriginWorkNew();
                            mOriginWorkNewAll.getResults().addAll(page.getResults());
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        mOriginWorkNewAll.getResults().addAll(page.getResults());
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}

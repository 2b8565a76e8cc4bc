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
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.MyWorkInfo;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;
import com.talrivik.tosing.module.ui.personal.adapter.PersonalHisAdapter;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

@SuppressLint("ValidFragment")
public class FragmentHisWorksOther extends BaseFragment implements AdapterCommonListener<OriginWorkNew.ResultsBean> {
    private ListView listView;
    private TextView defaultTv;
    int worksType;
    PersonalHisAdapter madapter;
    private TwinklingRefreshLayout refreshLayout;
    int tag;
    String musicType;
    String songName;
    String songId;
    String ycvipid;
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> types = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> ycvipids = new ArrayList<>();

    OriginWorkNew mOriginWorkNewAll = new OriginWorkNew();
    OriginWorkNew mOriginWorkNew;//原创作品数据
    User user;
    String userId = null;
    String hisId = null;
    String responsemsg = "请求数据为空";//返回错误信息
    MyWorkInfo.ResultsBean mWorkInfo = null;
    int curPage = 1;
    boolean islast = false;
    int newpostion = 0;

    public FragmentHisWorksOther(int worksType, List<OriginWorkNew.ResultsBean> list, int tag, String hisId) {
        super();
        this.hisId = hisId;
        this.worksType = worksType;
        this.tag = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOriginWorkNew = new OriginWorkNew();
        curPage =1;//重置
        getOriginWorkData();//获取原创作品
    }

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;

            case 0:
                initData();//刷新ui
                break;
            case 1:
                defaultTv.setVisibility(View.VISIBLE);
                break;
            case 2:
                defaultTv.setVisibility(View.GONE);
                madapter.setDataList(mOriginWorkNew.getResults());
                break;
            case 3://加载更多
                madapter.addDataList(mOriginWorkNew.getResults());
                break;
            case 5:
                curPage =1;//重置
                getOriginWorkData();//获取原创作品
                break;
            case 333:
                LogUtils.sysout("保存成功之后，去上传");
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
        defaultTv = (TextView) root.findViewById(R.id.fragment_works_default);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.refreshLayout);
        madapter = new PersonalHisAdapter(getActivity());
        madapter.setListener(this);
        listView.setAdapter(madapter);

        refreshLayout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // 延时2s后重新获取第一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = 1;
                        islast = false;
                        getOriginWorkData();//获取原创作品
                        refreshLayout.finishRefreshing();

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                // 延时2s后加载下一页
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        curPage = curPage + 1;
                        if (islast){
                            toast("没有更多的数据了");
                            refreshLayout.finishLoadmore();
                        }else {
                            getOriginWorkData();//获取原创作品
                            refreshLayout.finishLoadmore();
                        }

                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void initEvents() {
        //作品id为空时提示作品不存在，否则进入作品详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOriginWorkNewAll.getResults().get(position).getYcId() == null ||
                        mOriginWorkNewAll.getResults().get(position).getYcId().equals("")) {
                    toast("作品不存在或已被删除！");
                } else {
                    getIntentData(mOriginWorkNewAll.getResults().get(position));//根据点击 add到list Ids，types中
                    Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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


    //选中 条目中的点击以后，获取全部的ids，types
    public void getIntentData(OriginWorkNew.ResultsBean item) {
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        newpostion = 0;
        int conut = 0;//用于记录ids的长度，当前长度就是当前条目的位置
        if (mOriginWorkNewAll.getResults() != null && mOriginWorkNewAll.getResults().size() > 0) {
            for (int i = 0; i < mOriginWorkNewAll.getResults().size(); i++) {

                if (mOriginWorkNewAll.getResults().get(i).getId() != null && !mOriginWorkNewAll.getResults().get(i).getId().equals("")) {

                    if (mOriginWorkNewAll.getResults().get(i).getYcId() == null) {
                        songId = mOriginWorkNewAll.getResults().get(i).getId();
                    } else {
                        songId = mOriginWorkNewAll.getResults().get(i).getYcId();
                    }

                    if (item.getYcId().equals(songId)) {
                        newpostion = conut;
                    }
                    conut++;

                    musicType = mOriginWorkNewAll.getResults().get(i).getType();
                    songName = mOriginWorkNewAll.getResults().get(i).getName();
                    ycvipid = mOriginWorkNewAll.getResults().get(i).getYcVipId();

                    ids.add(songId);
                    types.add(musicType);
                    names.add(songName);
                    ycvipids.add(ycvipid);
                }
            }
        }
    }

    @Override
    protected void initData() {
        try {

            madapter.setDataList(mOriginWorkNewAll.getResults());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getOriginWorkData() {//获取原创作品数据
        PersonalNet.api_TransWork(hisId, curPage + "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeProgressDialog();
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();//接收返回结果类型
                LogUtils.sysout("登录返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);//转换成返回结果中的code
                if (code == 0) {
                    mOriginWorkNew = OriginWorkNew.objectFromData(data, "data");
                    if (mOriginWorkNew != null && !(mOriginWorkNew.equals(""))) {
                        if (mOriginWorkNew.isLast()){//判断是否是最后一页
                            islast = true;
                        }
                        if (curPage < 2 || mOriginWorkNewAll == null) {//判断是否是加载，curPage==1表示不加载只刷新
                            curPage = mOriginWorkNew.getCurPage();
                            if (mOriginWorkNew.getTotal() == 0) {//total=0显示空数据提示
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 100);
                                mOriginWorkNewAll = new OriginWorkNew();
                                mOriginWorkNewAll = mOriginWorkNew;
                                SharedPrefManager.getInstance().cacheApioriginfirst(data);//缓存首页原创数据

                            }
                        } else if (curPage >= 2) {//大于等于2表示要加载
                            curPage = mOriginWorkNew.getCurPage();
                            mOriginWorkNewAll.getResults().addAll(mOriginWorkNew.getResults());
                            handler.sendEmptyMessageDelayed(3, 100);
                        }
                    } else {
                        if (curPage < 2) {//判断是否是加载，curPage==1表示不加载只刷新
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                    //获取返回错误信息
                    if (curPage < 2) {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        });
    }
}

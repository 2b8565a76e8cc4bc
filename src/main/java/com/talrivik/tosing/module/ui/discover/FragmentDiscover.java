/*
 * Shows the discover tab: four entry rows that open other screens, and a list of hot works.
 * initData asks the server for the discover index, sending the user id and location. The OkHttp
 * callback keeps the "rbyc" section in hotOrigin or the server message in responsemsg. It then
 * sends a message whose what value handMsg turns into a toast or a rebuilt list. Tapping a row
 * packs every hot work into parallel lists, so the details screen opens the tapped one and can
 * step through the rest.
 */
package com.talrivik.tosing.module.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.engine.LoginedDialog;
import com.talrivik.tosing.module.entry.OriginIndex;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.discover.net.DiscoverNet;
import com.talrivik.tosing.module.ui.origin.OriginDetailsActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 发现：歌友圈、附近的人、附近的作品、查找用户的入口，以及发现主页数据中的热门作品。
 */
public class FragmentDiscover extends BaseFragment implements View.OnClickListener {

    private TextView top_text;
    private TextView singer_club, nearby_person, nearby_production, search_user;
    private LinearLayout hot_list;

    /**
     * The "rbyc" (热播) section of the discover index.
     */
    private OriginIndex hotOrigin;
    /**
     * Set from the server reply just before message 1 is sent, which is where handMsg reads it.
     */
    String responsemsg = "请求数据为空";

    /**
     * -1 network failure, 0 show the hot works, 1 the server's message.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 0:
                // Called again on every successful load, redrawing from the current hotOrigin.
                showHotWorks();
                break;
            case 1:
                toast(responsemsg);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews() {
        top_text = (TextView) root.findViewById(R.id.center_text);
        singer_club = (TextView) root.findViewById(R.id.tv_discover_singer_club);
        nearby_person = (TextView) root.findViewById(R.id.tv_discover_nearby_person);
        nearby_production = (TextView) root.findViewById(R.id.tv_discover_nearby_production);
        search_user = (TextView) root.findViewById(R.id.tv_discover_search_user);
        hot_list = (LinearLayout) root.findViewById(R.id.ll_discover_hot);

        top_text.setText(R.string.discover_title);
        // A tab has no way back.
        root.findViewById(R.id.back_last).setVisibility(View.GONE);
        root.findViewById(R.id.back_next_left).setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        singer_club.setOnClickListener(this);
        nearby_person.setOnClickListener(this);
        nearby_production.setOnClickListener(this);
        search_user.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getDiscoverIndex();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_discover_singer_club:
                // 歌友圈是自己和关注的人的动态，需要登录
                if (BaseApplication.getUser_2() == null) {
                    LoginedDialog.loginedcheck(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), SingerClubActivity.class));
                }
                break;
            case R.id.tv_discover_nearby_person:
                startActivity(new Intent(getActivity(), NearbyPersonActivity.class));
                break;
            case R.id.tv_discover_nearby_production:
                startActivity(new Intent(getActivity(), NearbyProductionActivity.class));
                break;
            case R.id.tv_discover_search_user:
                startActivity(new Intent(getActivity(), SearchUserActivity.class));
                break;
        }
    }

    /**
     * 发现主页数据：sends the user's id (empty when not logged in) and location.
     */
    private void getDiscoverIndex() {
        User user = BaseApplication.getUser_2();
        // An empty uid makes the request anonymous.
        String uid = "";
        if (user != null) {
            uid = user.getId();
        }
        // Longitude is passed before latitude, both read from the application.
        DiscoverNet.api_discoverIndex(getActivity(), uid, BaseApplication.app.mLongitude, BaseApplication.app.mLatitude,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.sysout("联网登录出现网络异常错误！");
                        // Only a toast follows; the list keeps whatever it showed.
                        handler.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String data = response.body().string();
                        LogUtils.sysout("发现主页返回结果:" + data);
                        // Return code 0 is success; any other code comes with a message read by
                        // getRetMsg.
                        int code = JsonParserFirst.getRetCode(data);
                        if (code == 0) {
                            List<OriginIndex> index = OriginIndex.arrayOriginIndexFromData(data, "data");
                            // A null parse still sends message 0, so the list is redrawn from
                            // whatever hotOrigin held before, or left empty.
                            if (index != null) {
                                for (OriginIndex section : index) {
                                    if ("rbyc".equals(section.getCode())) {
                                        // If several sections carry this code the last one wins;
                                        // if none does, hotOrigin keeps its earlier value.
                                        hotOrigin = section;
                                    }
                                }
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            responsemsg = JsonParserFirst.getRetMsg(data);
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * One row per hot work, "作品名 - 作者"; a tap opens the work.
     */
    private void showHotWorks() {
        // Cleared first so repeated loads do not stack duplicate rows.
        hot_list.removeAllViews();
        if (hotOrigin == null) {
            return;
        }
        List<OriginIndex.ListBean> works = hotOrigin.getList();
        for (int i = 0; i < works.size(); i++) {
            TextView row = (TextView) View.inflate(getActivity(), R.layout.item_discover_hot_work, null);
            row.setText(works.get(i).getName() + " - " + works.get(i).getYcVipName());
            // Copied into a final local so each listener keeps its own row index.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWork(position);
                }
            });
            hot_list.addView(row);
        }
    }

    /**
     * Opens the work at position in the details screen, which can step through all the hot works.
     */
    private void startWork(int position) {
        // Parallel lists: index i of each describes the same work, in hotOrigin's order, so one
        // position selects across all five.
        ArrayList<String> ycvipids = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> singerNames = new ArrayList<>();
        for (OriginIndex.ListBean work : hotOrigin.getList()) {
            ycvipids.add(work.getYcVipId());
            ids.add(work.getId());
            types.add(work.getType());
            names.add(work.getName());
            singerNames.add(work.getYcVipName());
        }
        Intent intent = new Intent(getActivity(), OriginDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ycvipids", ycvipids);
        bundle.putStringArrayList("ids", ids);
        bundle.putStringArrayList("types", types);
        bundle.putStringArrayList("names", names);
        bundle.putStringArrayList("singerNames", singerNames);
        intent.putExtras(bundle);
        // Added as a separate extra after the lists; it is the index of the tapped work in each of
        // them.
        intent.putExtra("postion", position);
        startActivity(intent);
    }
}

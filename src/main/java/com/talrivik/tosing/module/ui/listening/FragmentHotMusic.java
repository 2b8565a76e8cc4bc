/*
 * Fetches the hot-recommendation song list, shows it in a list view, and passes the tapped song
 * and the full list to the hosting MusicPlayActivity for playback. initData starts the request. A
 * response with return code 0 is cached in shared preferences and then parsed. A network failure
 * or a non-zero code makes it parse the cached JSON instead. Parsing runs inside the callback and
 * posts message 0 to the fragment's handler, and handMsg then sets the adapter and copies each
 * song's fields into parallel lists. The click listener reads those lists by row position, so it
 * relies on handMsg having filled them in the same order as listBeen.
 */
package com.talrivik.tosing.module.ui.listening;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.utils.SharedPrefManager;
import com.talrivik.tosing.module.base.BaseFragment;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.HotSong;
import com.talrivik.tosing.module.ui.listening.adapter.RecommendAdapter;
import com.talrivik.tosing.module.ui.listening.net.SongUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门推荐
 */
public class FragmentHotMusic extends BaseFragment {

    private ListView listView;
    /**
     * Parsed songs, replaced by each successful parse and handed to the activity as the whole song
     * list when a row is tapped.
     */
    private List<HotSong> listBeen = new ArrayList<>();
    /**
     * ids, types, names, singerNames and sizeList are parallel lists: index i in each describes
     * listBeen item i. Only handMsg fills them, and the click handler indexes them by row
     * position.
     */
    private ArrayList<String> ids = new ArrayList<>();
    private ArrayList<String> types = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> singerNames = new ArrayList<>();
    private ArrayList<String> sizeList = new ArrayList<>();
    MusicPlayActivity activity;
    /**
     * Scratch fields that the loop in handMsg reuses for one song at a time.
     */
    String id;
    String type;
    String name;
    String singerName;
    String size;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hot_music;
    }

    @Override
    protected void initViews() {
        // The cast requires the host to be MusicPlayActivity; getActivity returns null while
        // detached, which is why the click handler checks for null.
        activity = (MusicPlayActivity) getActivity();

        listView = (ListView) root.findViewById(R.id.fragment_hotMusic_xlv);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity == null) {
                    return;
                }
                // The activity receives every parallel list plus the selected index, not only the
                // tapped song, so it has the rest of the list as well.
                activity.setIds(ids);
                activity.setTypes(types);
                activity.setNames(names);
                activity.setSingerNames(singerNames);
                activity.setSongId(ids.get(position));
                activity.setSizeList(sizeList);
                activity.position = position;
                activity.setAllSongList(listBeen);

                // musicType chooses the branch below: "audio" calls playMp3, and any other value,
                // null included, calls downloadData.
                activity.musicType = types.get(position);

                // 改变intent所携带的数据
                activity.fragment.setIntentData(ids.get(position), ids, names, types, singerNames);
                if ("audio".equals(activity.musicType)) {
                    activity.playMp3();
                } else {
                    activity.downloadData();
                }

            }
        });
    }

    @Override
    protected void initData() {

        // Both callbacks only assign listBeen and post message 0; the adapter and the lists are
        // filled later in handMsg.
        SongUrl.api_HotRecomment(new Callback() {
            /**
             * 发送请求失败的时候执行，改用缓存数据
             */
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("TAG", "热门推荐页面数据请求失败");
                // The fallback uses the last response that onResponse cached, and parses it only
                // if that cached JSON also has return code 0.
                String cacheData = SharedPrefManager.getInstance().getCacheApimusiclistening();
                int retCode = JsonParserFirst.getRetCode(cacheData);
                if (retCode == 0) {
                    LogUtils.w("TAG", "热门推荐页面数据：" + cacheData);
                    try {
                        JSONObject jsonObject = new JSONObject(cacheData);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray results = data.getJSONArray("results");
                        //解析歌曲信息
                        listBeen = com.talrivik.tosing.module.entry.HotSong.arrayHotSongFromData(results.toString());
                        handler.sendEmptyMessage(0);
                    } catch (JSONException en) {
                        en.printStackTrace();
                    }
                }
            }

            /**
             * 接收到服务器返回的数据的时候执行
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the same AllData string is used for the
                // return-code check, the cache and the parse.
                String AllData = response.body().string();

                // 判断请求是否成功了
                int retCode = JsonParserFirst.getRetCode(AllData);
                if (retCode == 0) {// 请求成功了
                    LogUtils.w("TAG", "热门推荐页面数据：" + AllData);
                    try {
                        // 热门的缓存
                        SharedPrefManager.getInstance().cacheApimusiclistening(AllData);

                        JSONObject jsonObject = new JSONObject(AllData);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray results = data.getJSONArray("results");
                        //解析歌曲信息
                        listBeen = HotSong.arrayHotSongFromData(results.toString());
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 请求不成功时使用缓存数据
                    String cacheData = SharedPrefManager.getInstance().getCacheApimusiclistening();
                    try {
                        JSONObject jsonObject = new JSONObject(cacheData);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray results = data.getJSONArray("results");
                        //解析歌曲信息
                        listBeen = com.talrivik.tosing.module.entry.HotSong.arrayHotSongFromData(results.toString());
                        handler.sendEmptyMessage(0);
                    } catch (JSONException en) {
                        en.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 数据解析完成后显示列表并收集歌曲信息
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // A new adapter is created from the current listBeen each time message 0 arrives.
                RecommendAdapter adapter = new RecommendAdapter(getActivity(), listBeen);
                listView.setAdapter(adapter);
                // Appends each song in listBeen order, so index i in the parallel lists matches
                // adapter row i.
                for (int i = 0; i < listBeen.size(); i++) {
                    id = listBeen.get(i).getId();
                    type = listBeen.get(i).getType();
                    name = listBeen.get(i).getName();
                    singerName = listBeen.get(i).getSingerName();
                    size = listBeen.get(i).getSize();

                    ids.add(id);
                    types.add(type);
                    names.add(name);
                    singerNames.add(singerName);
                    sizeList.add(size);
                }
                break;
        }
    }
}

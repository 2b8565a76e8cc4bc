/*
 * Lets the user pick a song category from a grid and shows that category's songs, paged through
 * SongPageActivity. onCreate fetches the category names. When they arrive, handMsg fills the grid
 * and selects the first one, and each selection sets typeName and reloads from the first page.
 * requestPage reads typeName, so no songs are requested until a category has been selected.
 */
package com.talrivik.tosing.module.ui.typemusic;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.ui.search.SongPageActivity;
import com.talrivik.tosing.module.ui.search.net.SongListNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲分类：上面是分类，下面是选中分类的歌（先选第一个分类），上拉加载下一页。
 */
public class TypeIndexActivity extends SongPageActivity {

    private GridView typeGv;
    private List<String> typeNames = new ArrayList<>();
    /**
     * Null until selectType runs; requestPage passes whatever value is current.
     */
    private String typeName;

    @Override
    public void handMsg(Message msg) {
        // This class takes message codes 1 and -1; every other code goes to
        // SongPageActivity.handMsg, so any codes that class uses must not be 1 or -1.
        if (msg.what == 1) {
            @SuppressWarnings("unchecked")
            List<String> names = (List<String>) msg.obj;
            typeNames.clear();
            typeNames.addAll(names);
            typeGv.setAdapter(new ArrayAdapter<>(this, R.layout.item_song_type, R.id.item_song_type_tv, typeNames));
            // With no categories, nothing is selected and no song page is ever requested.
            if (!typeNames.isEmpty()) {
                selectType(0);
            }
        } else if (msg.what == -1) {
            toast("网络异常，请稍后再试");
        } else {
            super.handMsg(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_index);
        ((TextView) findViewById(R.id.center_text)).setText(R.string.ss_type);
        findViewById(R.id.back_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        typeGv = (GridView) findViewById(R.id.type_gv);
        typeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectType(position);
            }
        });
        initSongList();
        initTypes();
    }

    private void selectType(int position) {
        // typeName must be set before loadFirstPage, because the page request reads it. Tapping
        // the current category again reloads its first page.
        typeName = typeNames.get(position);
        ((TextView) findViewById(R.id.type_name_tv)).setText(typeName);
        loadFirstPage();
    }

    private void initTypes() {
        SongListNet.api_SongTypes(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                if (JsonParserFirst.getRetCode(data) != 0) {
                    handler.sendEmptyMessage(-1);
                    return;
                }
                try {
                    // Takes only "typeName" from each element of the data array. A missing key
                    // throws and ends in the -1 toast.
                    JSONArray array = new JSONObject(data).getJSONArray("data");
                    List<String> names = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        names.add(array.getJSONObject(i).getString("typeName"));
                    }
                    handler.sendMessage(handler.obtainMessage(1, names));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    protected void requestPage(String page, Callback callback) {
        // Sends the current category and page to api_TypeSongs.
        SongListNet.api_TypeSongs(typeName, page, callback);
    }
}

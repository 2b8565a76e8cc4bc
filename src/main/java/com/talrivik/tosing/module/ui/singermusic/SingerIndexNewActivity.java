/*
 * Lists singers with their song counts and opens SingerListActivity for the one tapped. onCreate
 * wires the views, then initData asks SongListNet.api_Singers for the list. The OkHttp callback
 * parses the reply into maps and sends handler message 1 with that list, or -1 on any failure.
 * handMsg then fills singers and sets the adapter. singers is the adapter's backing list and also
 * what the item click reads, so both always see the same rows.
 */
package com.talrivik.tosing.module.ui.singermusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.search.net.SongListNet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌手列表：歌手名和歌曲数，点一位歌手看他的歌（SingerListActivity，extra "singerName"）。
 */
public class SingerIndexNewActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private TextView emptyTv;
    /**
     * Row maps with keys "singerName" and "num", the keys that SimpleAdapter binds to the two
     * TextViews.
     */
    private List<Map<String, String>> singers = new ArrayList<>();

    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case 1:
                @SuppressWarnings("unchecked")
                List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                // The contents are replaced rather than the field, so the item-click listener
                // keeps reading the list that is on screen.
                singers.clear();
                singers.addAll(list);
                listView.setAdapter(new SimpleAdapter(this, singers, R.layout.item_singer,
                        new String[]{"singerName", "num"}, new int[]{R.id.item_singer_name, R.id.item_singer_num}));
                // The empty hint shows only after a successful reply with zero singers. On error
                // the list and hint stay as they were.
                emptyTv.setVisibility(singers.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            case -1:
                toast("网络异常，请稍后再试");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_index);
        ((TextView) findViewById(R.id.center_text)).setText(R.string.ss_singer);
        findViewById(R.id.back_last).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.singer_lv);
        emptyTv = (TextView) findViewById(R.id.song_empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SingerIndexNewActivity.this, SingerListActivity.class);
                // position indexes singers directly, which works because the adapter is built on
                // this same list.
                intent.putExtra("singerName", singers.get(position).get("singerName"));
                startActivity(intent);
            }
        });
        initData();
    }

    private void initData() {
        SongListNet.api_Singers(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is kept for both the retCode check
                // and the parse.
                String data = response.body().string();
                // A non-zero retCode in the envelope is treated the same as a network failure.
                if (JsonParserFirst.getRetCode(data) != 0) {
                    handler.sendEmptyMessage(-1);
                    return;
                }
                try {
                    JSONArray array = new JSONObject(data).getJSONArray("data");
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject singer = array.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        row.put("singerName", singer.getString("singerName"));
                        // num is shown with the unit appended, e.g. {"singerName":"A","num":12}
                        // becomes "12首". A missing key or wrong type throws and ends in the -1
                        // toast.
                        row.put("num", singer.getInt("num") + "首");
                        list.add(row);
                    }
                    // obtainMessage(1, list) puts the list in msg.obj, which handMsg's case 1
                    // casts back.
                    handler.sendMessage(handler.obtainMessage(1, list));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_last) {
            finishActivity();
        }
    }
}

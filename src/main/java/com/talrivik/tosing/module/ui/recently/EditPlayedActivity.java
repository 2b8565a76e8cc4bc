/*
 * Presents a selectable list of recently played songs for batch deletion, with a header offering
 * back and home buttons. The adapter keeps each row's selected flag, keyed by position. Row clicks
 * toggle one flag, and the select-all checkbox replaces the whole map. The delete action confirms
 * in a dialog, removes each selected song from the history database, then installs a fresh adapter
 * so the list and selections are rebuilt.
 */
package com.talrivik.tosing.module.ui.recently;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.MyAlertDialog;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.recently.adapter.RecentlyEditAdapter;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 最近播放 批量编辑
 */
public class EditPlayedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView bt_back;
    private TextView top_text;

    /**
     * Reused as a home button; initView makes it visible and swaps its image.
     */
    private ImageView bt_right;

    private ListView listView;
    private CheckBox select;//全选
    private TextView delete;//删除
    /**
     * Replaced by a new instance after each confirmed deletion, so always reach it through this
     * field rather than a cached copy.
     */
    private RecentlyEditAdapter adapter;

    public ArrayList<String> ids;

    public ArrayList<String> names;
    public ArrayList<String> singerNames;

    /**
     * initView must run first because initData attaches the adapter to listView, and initEvent
     * must follow initData because the row listener reads the adapter field.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_recently);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        top_text.setText("批量编辑");
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setImageResource(R.mipmap.back_home);

        listView = (ListView) findViewById(R.id.activity_edit_lv);
        select = (CheckBox) findViewById(R.id.activity_edit_select);
        delete = (TextView) findViewById(R.id.activity_edit_delete);
    }

    private void initData() {
        Intent intent = getIntent();
        // These lists come only from the launching intent; any missing extra leaves its field
        // null.
        ids = intent.getStringArrayListExtra("ids");
        names = intent.getStringArrayListExtra("names");
        singerNames = intent.getStringArrayListExtra("singerNames");
        adapter = new RecentlyEditAdapter(EditPlayedActivity.this);
        listView.setAdapter(adapter);

    }

    private void initEvent() {
        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        select.setOnClickListener(this);
        delete.setOnClickListener(this);
        // Tapping a row flips only that position's flag; notifyDataSetChanged redraws the rows so
        // their check state matches the map.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (adapter.getIsSelected(position)) {
                    adapter.setItemIsSelected(position, false);
                } else {
                    adapter.setItemIsSelected(position, true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * This screen handles no messages from the base class.
     */
    @Override
    public void handMsg(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_last:
                finish();
                break;
            case R.id.back_next:
                // Starts the home screen without finishing this one, so it stays on the back
                // stack.
                Intent home = new Intent(EditPlayedActivity.this, HomeActivity.class);
                startActivity(home);
                break;
            case R.id.activity_edit_select:
                // A CheckBox has already toggled when its click listener runs, so isChecked gives
                // the state the user just chose.
                if (select.isChecked()) {
                    select.setText("取消");
                    // The map is rebuilt for every current row; with 3 rows it becomes {0:true,
                    // 1:true, 2:true} and replaces the adapter's map outright.
                    HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < listView.getCount(); i++) {
                        isSelected.put(i, true);
                    }

                    adapter.setIsSelected(isSelected);
                    adapter.notifyDataSetChanged();
                } else {
                    select.setText("全选");
                    HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < listView.getCount(); i++) {
                        isSelected.put(i, false);
                    }

                    adapter.setIsSelected(isSelected);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.activity_edit_delete:
                // Stops at the first selected row; an empty list or no selection leaves this false
                // and shows the toast instead.
                boolean isOneSelect = false;
                for (int i = 0; i < listView.getCount(); i++) {
                    if (adapter.getIsSelected(i)) {
                        isOneSelect = true;
                        break;
                    }
                }

                if (isOneSelect) {
                    View view= LayoutInflater.from(EditPlayedActivity.this).inflate(R.layout.quchang_alertdialog, null);
                    // Not cancelable, so the user must press one of the two buttons to leave the
                    // dialog.
                    new MyAlertDialog(this, view).builder()
                            .setMsg("确定要删除吗？")
                            .setCancelable(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Rows are walked by position and each row's own song is
                                    // deleted. The loop counts rows rather than iterating the
                                    // selection map, so removing map entries inside it is allowed.
                                    for (int position = 0; position < listView.getCount(); position++) {
                                        if (adapter.getIsSelected(position)) {
                                            adapter.getIsSelected().remove(Integer.valueOf(position));
                                            // getItem still reads the old adapter here, since the
                                            // field is reassigned only after the loop, so each
                                            // position maps to the row the user saw.
                                            HistoryDBManager.getHistoryManager().delete(adapter.getItem(position).getSongId());
                                        }
                                    }
                                    // The new adapter starts with an empty selection map, which
                                    // clears every flag once the deleted rows are gone; it is
                                    // built from the application context, not the activity.
                                    adapter = new RecentlyEditAdapter(getApplicationContext());
                                    listView.setAdapter(adapter);
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    }).show();
                } else {
                    toast("请选择需要删除播放记录的歌曲");
                }
                break;
            default:
                break;
        }
    }

}

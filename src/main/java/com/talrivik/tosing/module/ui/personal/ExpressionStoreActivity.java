/*
 * Builds the expression store screen: a title bar whose back button closes the activity, a list of
 * free packs, and a drawer layout. The drawer's title, detail grid and "my expressions" view are
 * looked up in onCreate and kept in public fields. This class only stores those views and never
 * changes them itself.
 */
package com.talrivik.tosing.module.ui.personal;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.personal.adapter.FreeListAdapter;

import java.util.ArrayList;

/**
 * 表情商店：免费表情包列表（FreeListAdapter）。点开一个表情包，右侧抽屉里显示它的表情
 * （ExpressionDetailAdapter，取自 BQMM 表情面板）；从右边缘拉出的抽屉默认是“我的表情”。
 */
public class ExpressionStoreActivity extends BaseActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    /**
     * 抽屉里“我的表情”的内容，打开某个表情包的详情时隐藏
     */
    public View removeList;
    public TextView title;
    public RecyclerView expDetal;

    private ImageView bt_back;
    private TextView top_text;
    private ListView freeList;

    /**
     * This screen handles no messages.
     */
    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_expression_store);
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        drawerLayout = (DrawerLayout) findViewById(R.id.expression_drawer);
        removeList = findViewById(R.id.expression_remove_list);
        title = (TextView) findViewById(R.id.expression_title);
        expDetal = (RecyclerView) findViewById(R.id.expression_detail);
        freeList = (ListView) findViewById(R.id.lv_free_expression);

        top_text.setText("表情商店");
        bt_back.setOnClickListener(this);
        // The adapter receives this activity and an empty list; nothing in this class fills that
        // list.
        freeList.setAdapter(new FreeListAdapter(this, new ArrayList()));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so clicks on other ids fall
        // through.
        switch (v.getId()) {
            case R.id.back_last:
                finishActivity();
                break;
        }
    }
}

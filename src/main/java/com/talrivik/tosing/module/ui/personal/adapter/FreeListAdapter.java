/*
 * Fills a list on the ExpressionStoreActivity screen and opens a detail panel in its right-hand
 * drawer when a row is tapped. The constructor casts the Context to that activity, and setAdapter
 * then works directly on the activity's fields removeList, title, expDetal and drawerLayout.
 * Tapping a row's icon, name or detail view runs setAdapter, which fills the panel with one shared
 * ExpressionDetailAdapter and slides the drawer open.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.personal.ExpressionStoreActivity;

import java.util.List;

public class FreeListAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept from the constructor; the row count and the items do not read it.
     */
    private List list;
    ExpressionDetailAdapter expressionDetailAdapter;

    ExpressionStoreActivity activity;
    /**
     * Throws ClassCastException unless the context is an ExpressionStoreActivity.
     */
    public FreeListAdapter(Context context, List list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        activity= (ExpressionStoreActivity) context;
    }

    @Override
    public int getCount() {
        // The row count is fixed at 10 whatever list holds.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        // Every item is null and every id is 0, so neither can tell rows apart.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated without a parent and get a FreeHolder on their tag, so recycled views
        // skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_free_expression, null);
            FreeHolder freeHolder = new FreeHolder(convertView);
            convertView.setTag(freeHolder);
        }
        FreeHolder freeHolder = (FreeHolder) convertView.getTag();
        // Listeners are attached again on every bind, replacing those left on a recycled row.
        freeHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdapter();
            }
        });
        freeHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdapter();
            }
        });
        freeHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdapter();
            }
        });
        freeHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    /**
     * 往右边框添加适配器
     */
    public void setAdapter() {
        // Hides removeList and sets the fixed title 番茄妹 before the panel is shown.
        activity.removeList.setVisibility(View.GONE);
        activity. title.setText("番茄妹");
        // Created on the first tap only and reused on later taps, so every row opens the same
        // adapter instance.
        if (expressionDetailAdapter == null) {
            expressionDetailAdapter = new ExpressionDetailAdapter(context);
        }
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // The panel shows its entries in a three-column grid.
        activity.expDetal.setLayoutManager(new GridLayoutManager(context, 3));
        activity.expDetal.setAdapter(expressionDetailAdapter);
        // Opens the drawer from the right edge after the panel has its adapter, so it slides in
        // already filled.
        activity.drawerLayout.openDrawer(Gravity.RIGHT);
    }

    class FreeHolder {
        private ImageView icon;
        private TextView name;
        private TextView detail;
        private TextView download;


        public FreeHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.adapter_image);
            name = (TextView) convertView.findViewById(R.id.adapter_name);
            detail = (TextView) convertView.findViewById(R.id.adapter_detail);
            download = (TextView) convertView.findViewById(R.id.adapter_download);
        }
    }
}

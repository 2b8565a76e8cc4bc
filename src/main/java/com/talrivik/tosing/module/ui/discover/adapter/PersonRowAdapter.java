/*
 * Base for the one-person-per-row lists. The adapter keeps its own row list: setDataList replaces
 * it, addDataList appends a page, and getView hands each row view and its item to the subclass's
 * bind. Subclasses use the static helpers bindHead and bindPerson to fill the shared avatar, name,
 * sex and level views, then set their own extra fields.
 */
package com.talrivik.tosing.module.ui.discover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.base.AdapterCommonListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 一人一行的列表（附近的人、查找用户、回复）：行 i 是已给各页的第 i 条，bind 填一行。
 */
public abstract class PersonRowAdapter<T> extends BaseAdapter {
    private Context context;
    private int layout;
    /**
     * The adapter owns this list: pages are copied in with addAll, so later changes to a caller's
     * list don't reach the rows until that list is passed in again.
     */
    private List<T> rows = new ArrayList<T>();
    private AdapterCommonListener<?> listener;

    protected PersonRowAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public T getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are, which is why bind must set every view it
            // touches on each call.
            convertView = View.inflate(context, layout, null);
        }
        bind(convertView, getItem(position));
        return convertView;
    }

    protected abstract void bind(View row, T item);

    /**
     * 头像（为空时默认头像，复用的行不留上一条的头像）和名字。
     */
    protected static void bindHead(View row, String head, String name) {
        ImageLoader.getImageViewLoad((ImageView) row.findViewById(R.id.showimager), head, R.drawable.default_icon);
        ((TextView) row.findViewById(R.id.tv_name)).setText(name);
    }

    /**
     * 头像、昵称、性别（"1" 是男，其余给女的图标）和等级。
     */
    static void bindPerson(View row, String head, String name, String sex, String level) {
        bindHead(row, head, name);
        ((ImageView) row.findViewById(R.id.iv_sex)).setImageResource("1".equals(sex) ? R.mipmap.discover_nearby_person_man : R.mipmap.discover_nearby_person_wman);
        ((TextView) row.findViewById(R.id.tv_dengji)).setText("Lv." + level);
    }

    public void setListener(AdapterCommonListener<?> listener) {
        this.listener = listener;
    }

    /**
     * Replaces the rows with a copy of list; null clears them.
     */
    public void setDataList(List<T> list) {
        // Clearing first and letting addDataList do the adding gives one notifyDataSetChanged per
        // replace; with null the rows end up empty.
        rows.clear();
        addDataList(list);
    }

    /**
     * Appends the next page after the rows already shown.
     */
    public void addDataList(List<T> list) {
        if (list != null) {
            rows.addAll(list);
        }
        notifyDataSetChanged();
    }
}

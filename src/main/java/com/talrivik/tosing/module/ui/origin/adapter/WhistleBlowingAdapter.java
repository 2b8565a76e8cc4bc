/*
 * Shows items as rows with a type name and a check box for multiple selection. Selection lives on
 * each item: a non-empty "choose" string means checked and "" means unchecked, and getView copies
 * this into the box on every bind. Tapping the label toggles both box and item, while tapping the
 * box makes the item follow it. getSelectData gathers the checked types, and the stored listener
 * is called with type 1 when the last row becomes checked.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.WhistleBlowing;

import java.util.ArrayList;
import java.util.List;

public class WhistleBlowingAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private List<WhistleBlowing> singerList = new ArrayList<>();

    private int ImageOnFail = R.mipmap.imagehead;

    private Animation mAnimation;

    private int selectPos = -1;


    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    public WhistleBlowingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public WhistleBlowing getItem(int position) {
        // An index past the end returns null, and getView then skips filling and wiring that row.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public WhistleBlowing getItemData(int selectPos) {
        // No range check here, so an index outside 0..size-1 throws IndexOutOfBoundsException.
        return singerList != null ? singerList.get(selectPos) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends each checked item's type plus a comma, in list order. For example, checked types 2
     * and 5 give "2,5," with a trailing comma, and nothing checked gives "".
     */
    public String getSelectData() {
        String str = "";

        for (WhistleBlowing blowing : singerList) {

            if (blowing.getChoose()!=null&&!blowing.getChoose().equals("")){
                str += blowing.getType()+",";
            }
        }


        return str;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WhistleBlowing item = getItem(position);
        // The position is copied into a final local so the click listeners below can capture it.
        final int selectpostion = position;
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_whistle_blowing, null);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_show_content);

            holder.cb_checkbox = (CheckBox) convertView.findViewById(R.id.bt_se_qing_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null){

            holder.tv_content.setText(item.getTypename());
            // The box state is always reset from the item, because a recycled row may still show
            // the previous item's state.
            holder.cb_checkbox.setChecked(item.getChoose()!=null&&!item.getChoose().equals(""));
            // The listeners below capture this holder and the current item. Each bind installs new
            // listeners, replacing those of whichever item the row showed before.
            final ViewHolder holder1 =holder;

            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A label tap toggles by hand: the box state is read first, then box and item
                    // flip together so they stay in step.
                    if (!holder1.cb_checkbox.isChecked()) {
                        LogUtils.sysout("选择了");
                        holder1.cb_checkbox.setChecked(true);
                        item.setChoose("1");
                        // Only checking the final row notifies the listener. For example, with 6
                        // rows, checking position 5 sends type 1 and that item, while unchecking
                        // or checking any other row sends nothing.
                        if (selectpostion == getCount()-1){
                            excuterQXRItem(1,getItem(selectpostion));
                        }
                    } else {
                        LogUtils.sysout("放弃选择了");
                        holder1.cb_checkbox.setChecked(false);
                        item.setChoose("");
                    }
                }
            });


            holder.cb_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this runs the click has already flipped the box, so the item
                    // only copies the new state.
                    if (holder1.cb_checkbox.isChecked()) {
                        item.setChoose("1");
                        if (selectpostion == getCount()-1){
                            excuterQXRItem(1,getItem(selectpostion));
                        }
                    } else {
                        item.setChoose("");
                    }
                }
            });
        }


        return convertView;
    }

    /**
     * void data to activity
     */
    private AdapterCommonListener<WhistleBlowing> listener;

    public AdapterCommonListener<WhistleBlowing> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<WhistleBlowing> listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set.
     */
    private void excuterQXRItem(int type, WhistleBlowing item) {
        if (null != listener) {
            listener.click(type, item);
        }
    }


    public void setDataList(List<WhistleBlowing> list) {

        // Replaces the contents; a null argument throws after the old rows are cleared.
        if (singerList != null && !singerList.isEmpty())
            singerList.clear();
        singerList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<WhistleBlowing> list) {

        if (singerList != null) {
            // Appends after the existing rows and notifies so they appear.
            singerList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (singerList != null) {
            singerList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    class ViewHolder {

        CheckBox cb_checkbox;

        TextView tv_content;

    }
}

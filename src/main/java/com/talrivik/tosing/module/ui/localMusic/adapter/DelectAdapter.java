/*
 * Backs a checkbox list of ListBeanNew rows built from item_local_music_export, showing each
 * song's name and singer and tracking which rows the user has ticked. The caller loads rows with
 * setDataList or addDataList and must refresh the list itself, because only clear and setSelectPos
 * notify the view. Selection is held in two places that have to agree: each bean's isselect flag,
 * and the running checkNum, which the checkbox click handler moves up or down by one. While the
 * select-all flag is on it overrides the per-item flags, and each row bound then resets checkNum
 * to the full row count.
 */
package com.talrivik.tosing.module.ui.localMusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.ListBeanNew;

import java.util.ArrayList;
import java.util.List;

public class DelectAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Animation mAnimation;
    /**
     * Owned by the adapter and never reassigned, so the null checks below always pass. setDataList
     * copies elements into it rather than keeping the caller's list.
     */
    private List<ListBeanNew> singerList = new ArrayList<ListBeanNew>();
    /**
     * When true, every bound row is drawn checked whatever its bean's isselect flag says.
     */
    private boolean checkAll = false;
    /**
     * Count of ticked rows, kept by the click handler, setSelectAll and getView. It is not
     * recomputed from the beans, so changes to isselect made outside this adapter do not show up
     * in it.
     */
    private int checkNum = 0;
    private int ImageOnFail = R.mipmap.imagehead;
    private int selectPos = -1;
    private AdapterCommonListener<ListBeanNew> listener;

    public DelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectPos(int selectPos) {
        // Redraws only when the position actually changes, so repeated calls with the same value
        // cost nothing.
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public ListBeanNew getItem(int position) {
        // Returns null instead of throwing when position is at or past the end, e.g. position 5 on
        // a 5-item list.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public ListBeanNew getItemData(int selectPos) {

        // Unlike getItem there is no bounds check, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return singerList != null ? singerList.get(selectPos) : null;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This stores the flag and sets it on every item, and turning it off clears the checked count.
     * Rows pick the flag up on their next getView, so the caller has to refresh the list to show
     * the change.
     */
    public void setSelectAll(boolean ischeck) {
        checkAll = ischeck;
        for (ListBeanNew bean : singerList) {
            bean.setIsselect(ischeck);
        }
        // Turning it on leaves checkNum as it is; getView sets it to the row count when rows are
        // next bound.
        if (!ischeck) {
            checkNum = 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListBeanNew item = getItem(position);
        ViewHolder holder = null;
        // Inflates a new row only when the list has none to recycle, and caches the child views in
        // a ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_local_music_export, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);//歌曲名称
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);//歌手名称
            holder.check = (CheckBox) convertView.findViewById(R.id.bt_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            String nick;
            // Falls back to a placeholder name when the song name is null or empty.
            if (item.getmListBean().getname() != null && !item.getmListBean().getname().equals(""))
                nick = item.getmListBean().getname();
            else
                nick = "趣唱人";

            holder.name.setText(nick);
        }
        holder.times.setText(item.getmListBean().getsingerName());//歌手名称
        final ViewHolder holder1 = holder;
        // A new listener is attached on every bind and replaces the one for the row's previous
        // item, so a recycled checkbox always updates the bean it currently shows.
        holder.check.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked gives the new state.
                // Example: ticking two rows and then unticking one leaves checkNum at 1.
                if (holder1.check.isChecked()) {
                    item.setIsselect(true);
                    checkNum++;
                    LogUtils.sysout("选择checkNum = " + checkNum);
                } else {
                    item.setIsselect(false);
                    checkNum--;
                }

            }
        });
        // While select-all is on, each bind forces the box checked and sets checkNum to the full
        // row count, e.g. 8 for 8 rows, whatever earlier clicks did.
        if (checkAll) {
            holder.check.setChecked(true);
            checkNum = getCount();
        } else {
            // setChecked does not fire the OnClickListener, so restoring the bean's state here
            // leaves checkNum unchanged.
            holder.check.setChecked(item.isselect());
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView times;
        CheckBox check;
    }

    public AdapterCommonListener<ListBeanNew> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<ListBeanNew> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, ListBeanNew item) {

        // Does nothing when no listener has been set.
        if (listener != null) {

            listener.click(type, item);

        }

    }

    /**
     * Shows imageUrl in the view through the shared Universal Image Loader instance. The given
     * resource appears while loading, for an empty URL and on failure. Images are cached in memory
     * and on disk and decoded as RGB_565, two bytes per pixel instead of four.
     */
    public void getImageViewLoa(ImageView mImageView, String imageUrl, int ImageOnFail) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()

                .showStubImage(ImageOnFail)

                .showImageForEmptyUri(ImageOnFail)

                .showImageOnFail(ImageOnFail)

                .cacheInMemory(true)

                .cacheOnDisc(true)

                .cacheInMemory(true)

                .cacheOnDisk(true)

                .bitmapConfig(Bitmap.Config.RGB_565)

                .build();
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }

    public void setDataList(List<ListBeanNew> list) {
        // Replaces the contents by copying list's elements. It does not notify, and a null list
        // throws from addAll.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
    }

    public void addDataList(List<ListBeanNew> list) {
        // Appends without notifying the view.
        if (singerList != null) {
            singerList.addAll(list);
        }
    }

    public void clear() {
        // Empties the rows and redraws at once, leaving checkNum and the select-all flag as they
        // were.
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

}

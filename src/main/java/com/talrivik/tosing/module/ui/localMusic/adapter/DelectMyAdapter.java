/*
 * Backs a checkbox list of LocalCompose records, showing each composition's name and creation date
 * and marking which ones are chosen. The chosen state is stored on the record itself as the string
 * "1" or "0" in its compose_delete field, and the click handler keeps checkNum in step with it.
 * Unlike the two other checkbox adapters in this package, the load methods here notify the view
 * themselves, so callers need no separate refresh.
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
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.entry.LocalMusic;

import java.util.ArrayList;
import java.util.List;

public class DelectMyAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Animation mAnimation;
    /**
     * Owned by the adapter and never reassigned; the load methods copy elements into it.
     */
    private List<LocalCompose> singerList = new ArrayList<LocalCompose>();
    private boolean checkAll = false;
    /**
     * Ticked-row count, changed by the click handler and setCheckNum. It is not derived from the
     * records' compose_delete values.
     */
    private int checkNum = 0;
    private int ImageOnFail = R.mipmap.imagehead;
    private int selectPos = -1;
    private AdapterCommonListener<LocalMusic> listener;

    public DelectMyAdapter(Context context) {
        this.context = context;
    }

    public void setSelectPos(int selectPos) {
        // Redraws only when the position actually changes.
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
    public LocalCompose getItem(int position) {
        // Returns null instead of throwing when position is at or past the end.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public LocalCompose getItemData(int selectPos) {

        // No bounds check, so an out-of-range position throws IndexOutOfBoundsException.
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

    public void setSelectAll(boolean ischeck) {
        checkAll = ischeck;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LocalCompose item = getItem(position);
        ViewHolder holder = null;
        // Inflates only when there is no recycled row; the ViewHolder tag saves repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_local_music_export, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.check = (CheckBox) convertView.findViewById(R.id.bt_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            String nick;
            // Falls back to a placeholder name when the composition name is null or empty.
            if (item.getCompose_name() != null && !item.getCompose_name().equals(""))
                nick = item.getCompose_name();
            else
                nick = "趣唱";
            holder.name.setText(nick);
            holder.times.setText(item.getCreateDate());
        }
        // "1" marks the composition as selected for deletion
        if (item.getCompose_delete() != null && item.getCompose_delete().equals("1")) {
            holder.check.setChecked(true);
        } else {
            // Null or any value other than "1", such as "0", leaves the box clear, which also
            // clears a tick left on a recycled row.
            holder.check.setChecked(false);
        }
        final ViewHolder holder1 = holder;
        // Re-attached on every bind so the recycled checkbox writes to the record it currently
        // shows.
        holder.check.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Writes the new state back to the record as "1" or "0". Example: ticking one row
                // makes checkNum 1 and that record's compose_delete "1".
                if (holder1.check.isChecked()) {
                    checkNum++;
                    item.setCompose_delete("1");
                } else {
                    checkNum--;
                    item.setCompose_delete("0");
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView times;
        CheckBox check;
    }

    public AdapterCommonListener<LocalMusic> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<LocalMusic> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, LocalMusic item) {

        // Does nothing when no listener has been set.
        if (listener != null) {

            listener.click(type, item);

        }

    }

    /**
     * Shows imageUrl through the shared Universal Image Loader instance, using the given resource
     * while loading, for an empty URL and on failure, with memory and disk caching and RGB_565
     * decoding.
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

    public void setDataList(List<LocalCompose> list) {
        // Replaces the contents by copying, treats a null list as empty, and redraws.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        if (list != null)
            singerList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<LocalCompose> list) {
        // Appends and redraws; list must not be null, or addAll throws.
        if (singerList != null) {
            singerList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // Empties the rows and redraws, leaving checkNum as it was.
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

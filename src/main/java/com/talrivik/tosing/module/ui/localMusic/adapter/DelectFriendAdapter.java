/*
 * Backs a checkbox list of WorksBeanDelect rows built from item_local_music_export, showing each
 * work's song name and a type label and counting the rows the user ticks. Each row's checkbox
 * mirrors its bean's isselect flag, and the click handler updates that flag together with the
 * running checkNum. The type label comes from parsing the work's other field as an integer. Data
 * is loaded with setDataList or addDataList, neither of which notifies, so the caller has to
 * refresh the list.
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
import com.talrivik.tosing.module.ui.music_download.WorksBeanDelect;

import java.util.ArrayList;
import java.util.List;

public class DelectFriendAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private Animation mAnimation;
    /**
     * Owned by the adapter and never reassigned; the load methods copy elements into it.
     */
    private List<WorksBeanDelect> singerList = new ArrayList<WorksBeanDelect>();
    private boolean checkAll = false;
    /**
     * Ticked-row count, changed only by the checkbox click handler and setCheckNum, never
     * recomputed from the beans.
     */
    private int checkNum = 0;
    private int ImageOnFail = R.mipmap.imagehead;
    private int selectPos = -1;
    private AdapterCommonListener<ListBeanNew> listener;

    public DelectFriendAdapter(Context context) {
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
    public WorksBeanDelect getItem(int position) {
        // Returns null instead of throwing when position is at or past the end.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public WorksBeanDelect getItemData(int selectPos) {

        // No bounds check here, so a position outside 0..size-1 throws IndexOutOfBoundsException.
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
        final WorksBeanDelect item = getItem(position);
        ViewHolder holder = null;
        // Inflates only when there is no recycled row, and caches the child views in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_local_music_export, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);//歌曲名称
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.check = (CheckBox) convertView.findViewById(R.id.bt_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            String nick;
            // Falls back to a placeholder name when the song name is null or empty.
            if (item.getmWorksBean().getSongName() != null && !item.getmWorksBean().getSongName().equals(""))
                nick = item.getmWorksBean().getSongName();
            else
                nick = "趣唱人";
            holder.name.setText(nick);
        }

        // The box state is restored from the bean on every bind, so a recycled row never keeps the
        // previous item's tick. setChecked does not fire the click listener, so checkNum is
        // untouched.
        if (item.isselect()) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        int mvType = 1;         //默认为KTV
        // If other is null or not a number, parseInt throws, the exception is only printed, and
        // mvType stays 1. For example, "abc" shows KTV, while "7" parses and hides the label.
        try {
            mvType = Integer.parseInt(item.getmWorksBean().getOther());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Visibility is reset first because a recycled row may have been hidden by the default
        // branch for an earlier item.
        holder.times.setVisibility(View.VISIBLE);
        // Types 0 and 1 share the KTV label. Other values outside 0 to 4 hide it.
        switch (mvType) {
            case 0:
            case 1:
                holder.times.setText("KTV");
                break;
            case 2:
                holder.times.setText("M V");
                break;
            case 3:
                holder.times.setText("DIY");
                break;
            case 4:
                holder.times.setText("MP3");
                break;
            default:
                holder.times.setVisibility(View.GONE);
                break;
        }

        final ViewHolder holder1 = holder;
        // A new listener is attached on every bind, so the recycled checkbox updates the bean it
        // now shows.
        holder.check.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // isChecked already holds the new state. Example: ticking three rows and unticking
                // one leaves checkNum at 2.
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
     * Shows imageUrl through the shared Universal Image Loader instance, with the given resource
     * used while loading, for an empty URL and on failure. Results are cached in memory and on
     * disk and decoded as RGB_565.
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

    public void setDataList(List<WorksBeanDelect> list) {
        // Clears the list and then copies in list's elements; a null list just leaves the adapter
        // empty. It does not notify.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        if (list != null)
            singerList.addAll(list);
    }

    public void addDataList(List<WorksBeanDelect> list) {
        // Appends without notifying; list must not be null, or addAll throws.
        if (singerList != null) {
            singerList.addAll(list);
        }
    }

    public void clear() {
        // Empties the rows and redraws; checkNum is left as it was.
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

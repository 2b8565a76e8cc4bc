/*
 * Backs a batch-delete list of downloaded songs where each row shows the song name, the singer
 * name and a check box. The caller fills it with setDataList or addDataList, neither of which
 * redraws, so the caller triggers the redraw. getView then binds each SongDetailDelect and writes
 * every check box tap back into the item's isselect flag while keeping a running total in
 * checkNum. setSelectAll makes every bound row show as checked and sets the total to the row
 * count; callers read the total with getCheckNum and can overwrite it with setCheckNum.
 */
package com.talrivik.tosing.module.ui.sing.adapter;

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
import com.talrivik.tosing.module.ui.music_download.SongDetailDelect;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量 删除下载歌曲的界面适配器
 */
public class DelectDownloadAdapter extends BaseAdapter implements View.OnClickListener {


    private AdapterCommonListener<ListBeanNew> listener;
    private Context context;
    private List<SongDetailDelect> singerList = new ArrayList<>();
    private Animation mAnimation;
    /**
     * When true, getView ticks every row it binds and overwrites checkNum with getCount, ignoring
     * each item's own flag.
     */
    private boolean checkAll = false;//标识 全部选择
    /**
     * Raised or lowered by one on each check box tap, and reset to the full row count whenever a
     * row is bound while checkAll is true.
     */
    private int checkNum = 0;//选择框的点击数量
    private int ImageOnFail = R.mipmap.imagehead;

    public DelectDownloadAdapter(Context context) {
        this.context = context;
    }

    /**
     * Starts at -1; setSelectPos redraws only when the value really changes, so repeating the same
     * position costs no redraw.
     */
    private int selectPos = -1;

    public void setSelectPos(int pos) {
        if (selectPos != pos) {
            selectPos = pos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public SongDetailDelect getItem(int position) {

        // Only the upper bound is guarded: on a 5-item list, position 5 or more returns null
        // instead of throwing.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public SongDetailDelect getItemData(int sleectPos) {

        return singerList != null ? singerList.get(sleectPos) : null;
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

    //是否选择全部的选择
    public void setSelectAll(boolean ischeck) {
        checkAll = ischeck;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SongDetailDelect item = getItem(position);

        final ViewHolder holder;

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
            // A null or empty song name falls back to the fixed placeholder label.
            if (item.getmListBean().getSongName() != null && !item.getmListBean().getSongName().equals("")) {
                nick = item.getmListBean().getSongName();
            } else {
                nick = "趣唱人";
            }
            holder.name.setText(nick);
        }
        holder.times.setText(item.getmListBean().getSingerName());
        // A new listener is set on each bind so a recycled check box acts on the item now in its
        // row; isChecked is read after the tap has already toggled the box.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.check.isChecked()) {
                    item.setIsselect(true);
                    checkNum++;

                    LogUtils.sysout("选择checkNum = " + checkNum);
                } else {
                    item.setIsselect(false);
                    checkNum--;
                }
            }
        });
        //若选择了全部
        if (checkAll) {
            // Setting checkNum on every bound row pins it to the list size, e.g. 12 for a 12-item
            // list however many boxes were ticked by hand; the items' isselect flags are not
            // changed here.
            holder.check.setChecked(true);
            checkNum = getCount();
        } else {
            // A rebound row shows the item's own tick and leaves the count as it was.
            holder.check.setChecked(item.isselect());
        }

        return convertView;
    }

    public AdapterCommonListener<ListBeanNew> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<ListBeanNew> listener) {
        this.listener = listener;
    }

    /**
     * Passes the click type and item to the listener when one is set, and does nothing otherwise.
     */
    private void excuterQXRItem(int type, ListBeanNew item) {
        if (listener != null) {
            listener.click(type, item);
        }

    }

    /**
     * imageCover 设置图片
     *
     * @param mImageView
     * @param imageUrl
     * @param ImageOnFail
     */
    public void getImageViewLoa(ImageView mImageView, String imageUrl, int ImageOnFail) {

        // The stub, empty-URI and failure cases all show the same resource; RGB_565 decodes with
        // two bytes per pixel instead of four.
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

    /**
     * 添加数据
     *
     * @param list
     */
    public void setDataList(List<SongDetailDelect> list) {

        // Empties and refills the same list object rather than replacing it.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
    }


    public void addDataList(List<SongDetailDelect> list) {

        if (singerList != null) {
            singerList.addAll(list);
        }


    }

    /**
     * Unlike setDataList and addDataList, this redraws right away.
     */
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

    /**
     * Holds the three child views looked up once when a row is inflated, kept as the row's tag.
     */
    class ViewHolder {

        TextView name;
        TextView times;
        CheckBox check;

    }

}

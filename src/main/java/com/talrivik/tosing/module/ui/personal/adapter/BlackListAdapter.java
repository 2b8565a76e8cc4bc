/*
 * Shows the blacklist, where each row has a user's avatar, name, level, sex icon and a remove
 * button. Rows come from the adapter's own ArrayList. setDataList replaces them, addDataList
 * appends to them and clear empties them, and each call is followed by notifyDataSetChanged.
 * Pressing a row's remove button does not change the list here. Instead it reports that row's
 * entry with state 1 to the AdapterCommonListener set through setListener, and removing the entry
 * and refreshing the list are left to whoever owns that listener.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.BlackName;

import java.util.ArrayList;
import java.util.List;

/**
 * 用作“黑名单”的适配器
 */
public class BlackListAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    private List<BlackName.ResultsBean> personalMessagesList = new ArrayList<>();;

    private Animation mAnimation;
    /**
     * Placeholder drawable used when a user has no avatar URL and also passed to the image loader
     * as its fallback.
     */
    private	int ImageOnFail = R.drawable.default_icon;

    private int selectPos = -1;

    /**
     * Receives remove-button presses; while it is null, presses are ignored.
     */
    private AdapterCommonListener<BlackName.ResultsBean> listener;



    public BlackListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return personalMessagesList == null ? 0 : personalMessagesList.size();
    }

    @Override
    public BlackName.ResultsBean getItem(int position) {
        return personalMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BlackName.ResultsBean item = getItem(position);
        // With no recycled row to reuse, a new one is inflated and all seven child views are
        // cached in a ViewHolder on its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_stting_black_list, null);
            holder = new ViewHolder();
            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.hostinfo = (TextView) convertView.findViewById(R.id.hostinfo);
            holder.sex=(ImageView) convertView.findViewById(R.id.tv_sex);
            holder.hosttime=(TextView) convertView.findViewById(R.id.tv_times);
            holder.content=(TextView) convertView.findViewById(R.id.tv_content);
            holder.dengji=(TextView) convertView.findViewById(R.id.tv_dengji);
            holder.delect=(Button) convertView.findViewById(R.id.sef_delect_bt);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        /*设置item里的控件*/
        holder.hostinfo.setTag(position);
        // A null item skips all binding, so a recycled row keeps the text, images and button
        // listener of the entry it showed before.
        if(item!=null){
                /*获得头像*/
            String imageUrl=item.getImgHead();
            if(imageUrl!=null&&!imageUrl.equals("")){
                ImageLoader.getImageViewLoad(holder.showimager, imageUrl, ImageOnFail);
            }else{
                holder.showimager.setImageResource(	ImageOnFail);
            }
                /*获得姓名*/
            String nick="";
            // A null or empty name falls back to the fixed display name 趣唱人.
            if(item.getName()!=null&&!item.getName().equals("")){
                nick=item.getName();
            }else{
                nick="趣唱人";
            }
            holder.hostinfo.setText(nick);
            // For level 3 the badge reads Lv3.
            holder.dengji.setText("Lv"+item.getLevel());
            // Only the string "2" picks the wman icon; null and every other value get the man
            // icon.
            if(item.getSex()!=null&&item.getSex().equals("2")){
                holder.sex.setImageResource(R.mipmap.discover_nearby_person_wman);
            }else{
                holder.sex.setImageResource(R.mipmap.discover_nearby_person_man);
            }

            // A new listener is set on each bind and replaces the one left from the row's previous
            // position, so the button always acts for the position being bound.
            holder.delect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.sysout("移除黑名单！");
                    // The entry is read again from the current list at click time rather than
                    // taken from item, so the listener gets whatever sits at that position when
                    // the button is pressed.
                    excuterQXRItem(1,position,getItem(position));
                }
            });

        }

        return convertView;
    }

    class ViewHolder {
        CircleImageView showimager;
        TextView hostinfo;
        ImageView sex;
        TextView hosttime;
        TextView content;
        TextView dengji;
        Button delect;
    }

    public AdapterCommonListener<BlackName.ResultsBean> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<BlackName.ResultsBean> listener) {
        this.listener = listener;
    }

    /**
     * Forwards a press to the listener as the state plus the entry; the position argument does not
     * reach the listener.
     */
    private void excuterQXRItem(final int finallyState, final int position, final BlackName.ResultsBean item){

        if(listener!=null){
            listener.click(finallyState,item);
        }
    }

     /**
      * The argument must not be null: the old rows are cleared first, then addAll throws
      * NullPointerException before any redraw.
      */
     public void setDataList(List<BlackName.ResultsBean> list) {
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) personalMessagesList.clear();
         personalMessagesList.addAll(list);
        notifyDataSetChanged();
    }
    public void addDataList(List<BlackName.ResultsBean> list) {
        if (personalMessagesList != null) {
            personalMessagesList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (personalMessagesList != null) {
            personalMessagesList.clear();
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

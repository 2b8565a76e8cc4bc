/*
 * Feeds a ListView with the user's works and the number of flowers each has received. Rows live in
 * the adapter's own ArrayList. setDataList replaces them, addDataList appends to them and clear
 * empties them, and each of these calls notifyDataSetChanged so the list redraws. getView binds
 * one row at a time and reuses recycled row views through a ViewHolder kept in the view's tag.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.entry.OriginWorks;
import com.talrivik.tosing.module.entry.PersonalMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 用作“个人设置的鲜花”的适配器
 */
public class AccountFlowerAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    /**
     * The adapter owns this list and fills it by copying element references from the lists passed
     * in, so later changes to a caller's list do not show here until that list is passed again.
     */
    private List<OriginWorks.ResultsBean> personalMessagesList = new ArrayList<>();;

    private Animation mAnimation;
    private int selectPos = -1;


    public AccountFlowerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the selected row and redraws only when the value changes, so repeated calls with the
     * same position cost nothing; -1 means no selection.
     */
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
    public OriginWorks.ResultsBean getItem(int position) {
        return personalMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final OriginWorks.ResultsBean item = getItem(position);
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are cached in a ViewHolder so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_personal_account_flower_list, null);
            holder = new ViewHolder();
            holder.showimager = (ImageView) convertView.findViewById(R.id.showimager);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content=(TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }
                /*获得封面*/
        String imageUrl=item.getImgAlbumUrl();
        // A null or empty cover URL shows the bundled placeholder directly; otherwise the loader
        // gets that same placeholder as its fallback.
        if(imageUrl!=null&&!imageUrl.equals("")){
            ImageLoader.getImageViewLoad(holder.showimager, imageUrl, R.drawable.tv_mv);
        }else{
            holder.showimager.setImageResource(R.drawable.tv_mv);
        }
        String songname="";
        if(item.getName()!=null&&!item.getName().equals("")){
           songname=item.getName();
        }
        // A work named Moon with 12 flowers shows 《Moon》 and 目前收到的鲜花数：12朵, and a null or empty
        // name gives just 《》; any exception here is printed and the row is still returned.
        try {
            holder.title.setText("《"+songname+"》");
            holder.content.setText("目前收到的鲜花数：" + item.getXhnum()+"朵");
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        ImageView showimager;
        TextView title;
        TextView content;
    }

    private void setItemAnimation(View convertView, PersonalMessage item) {
    }

    private Animation getAnimation() {
        return null;
    }

     public void setDataList(List<OriginWorks.ResultsBean> list) {
        // The argument must not be null: the old rows are cleared first, then addAll throws
        // NullPointerException and no redraw is requested.
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) personalMessagesList.clear();
         personalMessagesList.addAll(list);
        notifyDataSetChanged();
    }
    public void addDataList(List<OriginWorks.ResultsBean> list) {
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

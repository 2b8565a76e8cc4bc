/*
 * Lists the ways to gain points toward a level upgrade, with an icon, a name with its point value
 * and a remark on each row. Rows live in the adapter's own ArrayList. setDataList replaces them,
 * addDataList appends to them and clear empties them, and each call triggers notifyDataSetChanged.
 * getView binds one row at a time and reuses recycled views through a ViewHolder on the tag.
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
import com.talrivik.tosing.module.entry.Integral;
import com.talrivik.tosing.module.entry.PersonalMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 用作“等级升级”列表的适配器
 */
public class DengJiAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    private List<Integral.ListBean> personalMessagesList = new ArrayList<>();;

    private Animation mAnimation;
    /**
     * Placeholder drawable shown when an entry has no icon URL, and the loader's fallback when it
     * has one.
     */
    private	int ImageOnFail = R.drawable.default_icon;

    private int selectPos = -1;


    public DengJiAdapter(Context context) {
        this.context = context;
    }

    /**
     * Redraws only when the selection actually changes; -1 means nothing is selected.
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
    public Integral.ListBean getItem(int position) {
        return personalMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Integral.ListBean item = getItem(position);
        // No recycled row is available, so a new one is inflated and its three child views are
        // cached in a ViewHolder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_personal_useredit_upgrade_list, null);
            holder = new ViewHolder();
            holder.showimager = (ImageView) convertView.findViewById(R.id.showimager);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content=(TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();

        }
      /*获得图标*/
        String imageUrl=item.getImg();
        // Null and empty URLs both skip the loader and show the placeholder straight away.
        if(imageUrl!=null&&!imageUrl.equals("")){
            ImageLoader.getImageViewLoad(holder.showimager, imageUrl, ImageOnFail);
        }else{
            holder.showimager.setImageResource(	ImageOnFail);
        }

        // A name of Share with score 10 shows Share+10, and a null or empty name shows +10;
        // exceptions while setting the text are printed and binding goes on.
        String title="";
        if(item.getName()!=null&&!item.getName().equals("")){
            title=item.getName();
        }
        try{
            holder.title.setText(title+"+"+item.getScore());
        }catch (Exception e){
            e.printStackTrace();
        }

            // Concatenating with an empty string turns the remark into text whatever its type, so
            // a null remark shows the word null.
            holder.content.setText(""+item.getRemark());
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

     /**
      * The argument must not be null: the old rows are cleared, then addAll throws
      * NullPointerException and no redraw happens.
      */
     public void setDataList(List<Integral.ListBean> list) {
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) personalMessagesList.clear();
         personalMessagesList.addAll(list);
        notifyDataSetChanged();
    }
    public void addDataList(List<Integral.ListBean> list) {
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

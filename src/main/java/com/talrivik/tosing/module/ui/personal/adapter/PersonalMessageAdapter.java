/*
 * Shows fan entries as message rows with an avatar, nickname, gender icon, level, formatted time
 * and content, and reuses row views through ViewHolder. Callers fill the list with setDataList or
 * addDataList; both refresh the view. Tapping a row's avatar opens HisHomeActivity with that
 * entry's hisId as the "hisId" extra.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.entry.Fans;
import com.talrivik.tosing.module.entry.PersonalMessage;
import com.talrivik.tosing.module.ui.personal.HisHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * It starts empty. The data methods change its contents but never replace the list object.
     */
    private List<Fans.ResultsBean> personalMessagesList = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectPos = -1;


    private Animation mAnimation;

    public PersonalMessageAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * The list refreshes only when the index actually changes, so repeated calls with the same
     * value do nothing.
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
    public Fans.ResultsBean getItem(int position) {
        return personalMessagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the current order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Fans.ResultsBean item = getItem(position);
        ViewHolder holder = null;

        // Child views are looked up once per inflated row and kept in the tag. Reused rows take
        // them from getTag.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_lv_message_datalist, null);
            holder = new ViewHolder();

            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.hostinfo = (TextView) convertView.findViewById(R.id.hostinfo);
            holder.sex = (ImageView) convertView.findViewById(R.id.tv_sex);
            holder.hosttime = (TextView) convertView.findViewById(R.id.tv_times);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dengji = (TextView) convertView.findViewById(R.id.tv_dengji);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A null item skips all binding, so a recycled view keeps the contents of its previous
        // row.
        if (item != null) {
            // 设置图片
            final String Userpic = item.getImgHead();
            // A null or empty avatar URL sets default_icon directly, without calling the loader.
            if (Userpic == null || Userpic.equals("")) {
                holder.showimager.setImageResource(R.drawable.default_icon);
            } else {
                ImageLoader.getImageViewLoad(holder.showimager, Userpic, R.drawable.default_icon);
            }

            String nick;
            // A null or empty name falls back to a fixed default nickname.
            if (item.getName() == null || item.getName().equals("")) {

                nick = "趣唱人";
            } else {
                nick = item.getName();
            }
            holder.hostinfo.setText(nick);

            // Only the string "2" selects the discover_nearby_person_wman icon. null or any other
            // value shows the man icon.
            if (item.getSex() == null || !item.getSex().equals("2")) {
                holder.sex.setImageResource(R.mipmap.discover_nearby_person_man);
            } else {
                holder.sex.setImageResource(R.mipmap.discover_nearby_person_wman);
            }

            // For example, a level of 5 is shown as "Lv5".
            holder.dengji.setText("Lv" + item.getLevel());
            holder.hosttime.setText(DateUtil.getQuChangData(item.getCreateDate()));
            holder.content.setText(item.getContent());


            // item is final, so the listener opens the profile of the entry bound in this call.
            // The listener is replaced whenever the view is rebound.
            holder.showimager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, HisHomeActivity.class);
                    intent.putExtra("hisId", item.getHisId());
                    context.startActivity(intent);
                }
            });

        }


        return convertView;
    }

    private void setItemAnimation(View convertView, final PersonalMessage item) {

    }

    private Animation getAnimation() {
        return null;
    }


    /**
     * srcs must not be null, because addAll is called on it. Old rows are cleared first, so the
     * list ends up holding only srcs.
     */
    public void setDataList(List<Fans.ResultsBean> srcs) {
        if (personalMessagesList != null && !personalMessagesList.isEmpty()) {
            personalMessagesList.clear();
        }
        this.personalMessagesList.addAll(srcs);
        notifyDataSetChanged();
    }
    public void addDataList(List<Fans.ResultsBean> srcs) {
        if (personalMessagesList != null) {
            this.personalMessagesList.addAll(srcs);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (personalMessagesList != null) {
            this.personalMessagesList.clear();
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
        CircleImageView showimager;//消息头像
        TextView hostinfo;//消息人的名字
        ImageView sex;//性别
        TextView dengji;//等级
        TextView hosttime;//时间
        TextView content;//内容

    }
}

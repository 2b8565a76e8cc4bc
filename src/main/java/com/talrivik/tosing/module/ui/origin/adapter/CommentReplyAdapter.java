/*
 * Lists a comment's replies, showing at most the first three entries of the backing list. Each row
 * has an avatar, a display name and the reply text drawn through BQMMUtil. setDataList replaces
 * the data, addDataList appends and clear empties it, and each one then refreshes the view.
 * getView reads rows through the bounds-checked getItem, and any exception while filling a row is
 * printed, leaving the remaining fields as they were.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.CommentReply;
import com.talrivik.tosing.module.entry.LocalMusic;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Starts empty rather than null, so the first setDataList can append to it directly.
     */
    private List<CommentReply.ResultsBean.ListBean> singerList = new ArrayList<>();
    private Animation mAnimation;
    private AdapterCommonListener<LocalMusic> listener;

    private int ImageOnFail = R.drawable.default_icon;
    private int selectPos = -1;

    public CommentReplyAdapter(Context context) {
        this.context = context;

    }

    /**
     * Refreshes the list only when the position actually changes; -1 means nothing is selected.
     */
    public void setSelectPos(int selectPos) {
        if (this.selectPos != selectPos) {
            this.selectPos = selectPos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Caps the row count at three: 5 replies give 3 rows, 2 replies give 2, and a null list
        // gives 0.
        int count = 3;
        if (singerList == null) {
            count = 0;
        } else if (singerList.size() <= 3) {
            count = singerList.size();
        }
        return count;
    }

    @Override
    public CommentReply.ResultsBean.ListBean getItem(int position) {
        // Returns null for a position past the end instead of throwing, and getView skips filling
        // a row when it gets null.
        return singerList != null && singerList.size() > position ? singerList.get(position) : null;
    }

    public CommentReply.ResultsBean.ListBean getItemData(int selectPos) {

        return singerList != null ? singerList.get(selectPos) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CommentReply.ResultsBean.ListBean item = getItem(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_origin_details_comment_reply, null);
            holder = new ViewHolder();
            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.user_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.content = (BQMMMessageText) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The time label is hidden on every row, including recycled ones.
        holder.times.setVisibility(View.GONE);
        if (item != null) {
            try {
                BQMMUtil.showTextContent(holder.content, item.getReplyContent());
                // Keeps the text view from taking focus, so a focusable child does not stop the
                // list row from getting item clicks.
                holder.content.setFocusable(false);
                String Userpic= item.getReplyImgHead();
                // A null or empty avatar URL shows default_icon directly, without a load request.
                if(Userpic!=null&&!Userpic.equals("")){
                    ImageLoader.getImageViewLoad(holder.showimager,Userpic,
                           ImageOnFail);
                }else {
                    holder.showimager.setImageResource(ImageOnFail);
                }




                String nick;

                // A missing or empty replier name falls back to the fixed display name.
                if (item.getReplyVipName() == null || item.getReplyVipName().equals("")) {
                    nick = "趣唱人";
                } else {
                    nick = item.getReplyVipName();

                }
                holder.user_name.setText(nick);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public AdapterCommonListener<LocalMusic> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<LocalMusic> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, LocalMusic item) {
        // Forwards only when a listener has been set through setListener.
        if (listener != null) {
            listener.click(type, item);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }
    }


    public void setDataList(List<CommentReply.ResultsBean.ListBean> list) {
        // The old rows are dropped before the new list is copied in, so this replaces the data,
        // while addDataList appends to it.
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
        notifyDataSetChanged();
    }

    public void addDataList(List<CommentReply.ResultsBean.ListBean> list) {
        if (singerList != null) {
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

    class ViewHolder {

        TextView left_show;
        CircleImageView showimager;
        TextView user_name;
        TextView times;
        BQMMMessageText content;
    }
}

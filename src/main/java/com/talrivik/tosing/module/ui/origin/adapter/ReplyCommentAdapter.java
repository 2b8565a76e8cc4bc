package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.entry.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表的适配器：每行是一条回复的头像、名字、时间和内容。
 */
public class ReplyCommentAdapter extends BaseAdapter {

    private Context context;
    private List<Reply.ResultsBean> replyList = new ArrayList<>();
    private int ImageOnFail = R.drawable.default_icon;

    public ReplyCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Reply.ResultsBean getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_origin_reply_comment, null);
            holder = new ViewHolder();
            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.user_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.content = (BQMMMessageText) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reply.ResultsBean item = getItem(position);
        // 名字为空时显示默认昵称，头像为空时显示默认头像（复用的行不留上一条的头像）
        String nick = item.getVipName();
        holder.user_name.setText(nick == null || nick.equals("") ? "趣唱人" : nick);
        holder.times.setText(DateUtil.getQuChangData(item.getCreateDate()));
        BQMMUtil.showTextContent(holder.content, item.getContent());
        // 行内文字不抢焦点，否则 ListView 的行点击失效
        holder.content.setFocusable(false);
        String userpic = item.getImgHead();
        if (userpic != null && !userpic.equals("")) {
            ImageLoader.getImageViewLoad(holder.showimager, userpic, ImageOnFail);
        } else {
            holder.showimager.setImageResource(ImageOnFail);
        }
        return convertView;
    }

    /**
     * 第一页：替换全部回复
     */
    public void setDataList(List<Reply.ResultsBean> list) {
        replyList.clear();
        replyList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 加载更多：追加一页回复
     */
    public void addDataList(List<Reply.ResultsBean> list) {
        replyList.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        CircleImageView showimager;
        TextView user_name;
        TextView times;
        BQMMMessageText content;
    }
}

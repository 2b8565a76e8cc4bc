/*
 * Binds comments of type CommentReply.ResultsBean to rows with an avatar, a nickname, a time
 * string from DateUtil, content rendered through BQMMUtil, and a nested list of replies. Each bind
 * creates a fresh CommentReplyAdapter for the row's WrapListView and fills it with the comment's
 * reply list. Avatar taps report type 0 for every comment; taps on the nickname, content, time or
 * any reply report type 1, but only when the comment's type is "1", and for other types those
 * listeners are removed. The adapter owns its list and changes it through setDataList, addDataList
 * and clear, each followed by notifyDataSetChanged.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.common.view.WrapListView;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.entry.CommentReply;

import java.util.ArrayList;
import java.util.List;

//原创详情
public class OriginDetailsAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Changed only in place and never reassigned, so entries passed in are copied into this list.
     */
    private List<CommentReply.ResultsBean> singerList = new ArrayList<>();
    private int ImageOnFail = R.drawable.tv_mv;
    private int selectPos = -1;
    private Context context;
    private Animation mAnimation;
    private CommentReplyAdapter madapter;
    private AdapterCommonListener<CommentReply.ResultsBean> listener;

    public OriginDetailsAdapter(Context context) {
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
        return singerList == null ? 0 : singerList.size();
    }

    @Override
    public CommentReply.ResultsBean getItem(int i) {
        return singerList != null && singerList.size() > i ? singerList.get(i) : null;
    }

    public CommentReply.ResultsBean getItemData(int selectPos) {
        // No bounds check here: an index outside the list throws IndexOutOfBoundsException.
        return singerList != null ? singerList.get(selectPos) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final CommentReply.ResultsBean item = getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_origin_details_comment, null);
            holder = new ViewHolder();
            holder.showimager = (CircleImageView) convertView.findViewById(R.id.showimager);
            holder.user_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.content = (BQMMMessageText) convertView.findViewById(R.id.tv_content);
            holder.mListView = (WrapListView) convertView.findViewById(R.id.lv_replylist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.times.setText(DateUtil.getQuChangData(item.getCreateDate()));
            // Keeping the nested list and content non-focusable stops them taking focus from the
            // outer row, which in a ListView would block the row's own item clicks.
            holder.mListView.setFocusable(false);
            holder.content.setFocusable(false);
            //把数据传给BQMM
            BQMMUtil.showTextContent(holder.content, item.getContent());

            String Userpic = item.getImgHead();
            // A null or empty avatar URL shows the fallback drawable without calling the loader.
            if (Userpic != null && !Userpic.equals("")) {
                ImageLoader.getImageViewLoad(holder.showimager, Userpic, ImageOnFail);
            } else {
                holder.showimager.setImageResource(ImageOnFail);
            }
            // Each listener calls getItem(position) at tap time instead of capturing item, so it
            // reports what is at that position when tapped, or null if the list has since shrunk
            // below it.
            holder.showimager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    excuterQXRItem(0, getItem(position));
                }
            });

            // A missing or empty vipName is replaced by a fixed default nickname.
            String nick = "";
            if (item.getVipName() != null && !item.getVipName().equals("")) {
                nick = item.getVipName();
            } else {
                nick = "趣唱人";
            }
            holder.user_name.setText(nick);

            // A new reply adapter is made on every bind, so a recycled row drops the replies of
            // the comment it showed before.
            CommentReplyAdapter madapter = new CommentReplyAdapter(context);
            holder.mListView.setAdapter(madapter);
            madapter.setDataList(item.getList());

            // getType() must not be null, or equals throws NullPointerException; the value is
            // compared as the string "1".
            if (item.getType().equals("1")) {
                holder.user_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        excuterQXRItem(1, getItem(position));
                    }
                });
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        excuterQXRItem(1, getItem(position));
                    }
                });
                holder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positionitem, long id) {
                        excuterQXRItem(1, getItem(position));
                    }
                });
                holder.times.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        excuterQXRItem(1, getItem(position));
                    }
                });
            } else {
                // setOnClickListener makes a view clickable even when given null, so clickable is
                // turned off afterwards; otherwise a recycled row that once held a type "1"
                // comment would still take taps.
                holder.user_name.setOnClickListener(null);
                holder.user_name.setClickable(false);
                holder.content.setOnClickListener(null);
                holder.content.setClickable(false);
                holder.mListView.setOnItemClickListener(null);
                holder.times.setOnClickListener(null);
                holder.times.setClickable(false);
            }
        }
        return convertView;
    }

    public AdapterCommonListener<CommentReply.ResultsBean> getListener() {
        return listener;
    }

    public void setListener(AdapterCommonListener<CommentReply.ResultsBean> listener) {
        this.listener = listener;
    }

    private void excuterQXRItem(int type, CommentReply.ResultsBean item) {
        if (listener != null) {
            listener.click(type, item);
        }
    }

    /**
     * list must not be null, because ArrayList.addAll(null) throws NullPointerException.
     */
    public void setDataList(List<CommentReply.ResultsBean> list) {
        if (singerList != null && !singerList.isEmpty()) {
            singerList.clear();
        }
        singerList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Unlike setDataList, a null list empties the adapter instead of throwing; a non-null list is
     * appended after the current rows.
     */
    public void addDataList(List<CommentReply.ResultsBean> list) {
        if (singerList != null) {
            if (list != null) {
                singerList.addAll(list);
            } else {
                singerList.clear();
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (singerList != null) {
            singerList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    class ViewHolder {
        TextView left_show;
        CircleImageView showimager;
        TextView user_name;
        TextView times;
        BQMMMessageText content;
        WrapListView mListView;
    }

}

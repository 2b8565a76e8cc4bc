/*
 * Row binder for the reply list, built on PersonRowAdapter, which supplies the row layout and
 * bindHead; bind fills one row from a Reply.ResultsBean.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.BQMMUtil;
import com.talrivik.tosing.common.utils.DateUtil;
import com.talrivik.tosing.module.entry.Reply;
import com.talrivik.tosing.module.ui.discover.adapter.PersonRowAdapter;

/**
 * 回复列表的适配器：每行是一条回复的头像、名字、时间和内容。
 */
public class ReplyCommentAdapter extends PersonRowAdapter<Reply.ResultsBean> {

    public ReplyCommentAdapter(Context context) {
        super(context, R.layout.item_origin_reply_comment);
    }

    @Override
    protected void bind(View row, Reply.ResultsBean item) {
        // 名字为空时显示默认昵称
        String nick = item.getVipName();
        bindHead(row, item.getImgHead(), nick == null || nick.equals("") ? "趣唱人" : nick);
        ((TextView) row.findViewById(R.id.tv_times)).setText(DateUtil.getQuChangData(item.getCreateDate()));
        BQMMMessageText content = (BQMMMessageText) row.findViewById(R.id.tv_content);
        // Content is shown through BQMMUtil.showTextContent, the same call ReplyActivity uses for
        // the comment being replied to.
        BQMMUtil.showTextContent(content, item.getContent());
        // 行内文字不抢焦点，否则 ListView 的行点击失效
        content.setFocusable(false);
    }
}

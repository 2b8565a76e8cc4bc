/*
 * Shows each code point in BQMMKeyboard.EMOJI_CODE_POINTS as text, one cell per entry in array
 * order. The adapter keeps no list of its own, so both the cell count and the contents follow that
 * array.
 */
package com.talrivik.tosing.module.ui.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.talrivik.tosing.R;

/**
 * 表情包详情：包里的每个表情一格（BQMM 表情面板提供的表情）
 */
public class ExpressionDetailAdapter extends RecyclerView.Adapter<ExpressionDetailAdapter.DetailHolder> {

    private LayoutInflater inflater;

    public ExpressionDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell itself.
        return new DetailHolder(inflater.inflate(R.layout.adapter_expression_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        // Character.toChars turns a code point above 0xFFFF into a two-char surrogate pair, so
        // such emoji are shown whole; an invalid code point throws.
        holder.emoji.setText(new String(Character.toChars(BQMMKeyboard.EMOJI_CODE_POINTS[position])));
    }

    @Override
    public int getItemCount() {
        return BQMMKeyboard.EMOJI_CODE_POINTS.length;
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        private TextView emoji;

        public DetailHolder(View itemView) {
            super(itemView);
            emoji = (TextView) itemView.findViewById(R.id.adapter_emoji);
        }
    }
}

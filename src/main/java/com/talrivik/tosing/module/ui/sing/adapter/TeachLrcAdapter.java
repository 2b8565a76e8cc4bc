/*
 * Shows lyric lines in a list and marks one row, chosen by index, as the current line. Each row
 * index has a flag in tagList. setCurrentLine clears every flag, sets one, and redraws the list.
 * getView reads the flag to pick the text colour, and it binds a click handler that reports the
 * row to an optional AdapterListListener with type 3.
 */
package com.talrivik.tosing.module.ui.sing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.musicInfo.LrcContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists lyric lines and highlights at most one of them, chosen by setCurrentLine, in red. Every
 * other row is white.
 */
public class TeachLrcAdapter extends BaseAdapter {

    private LayoutInflater inflater;//填充布局
    private List<LrcContent> lrcLists;//歌词数据
    /**
     * Maps each row index to 0 or 1, where 1 means getView draws that row in the highlight colour.
     */
    private Map<Integer, Integer>tagList;
    private LrcContent item;
    private Context mContext;
    private AdapterListListener<String> listener;//歌词行点击回调

    public TeachLrcAdapter(List<LrcContent> lrcLists, Context mContext) {
        this.lrcLists = lrcLists;
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        tagList=new HashMap<>();
        // Seeds a 0 for every index that exists now, so the unboxing in getView finds a value.
        // Entries exist only for rows present when the adapter was built.
        for (int i = 0; i <lrcLists.size() ; i++) {
            tagList.put(i,0);
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return lrcLists == null ? 0 : lrcLists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled view to reuse. The holder is kept in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_teach_lrc, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        item = lrcLists.get(position);
        if (item != null) {
            String lrc = item.getLrcStr();
            // The colour is set on every bind, not only when the flag is 1. Otherwise a recycled
            // row that was red would keep its colour.
            if (tagList.get(position) > 0) {
                holder.lrcTv.setTextColor(mContext.getResources().getColor(R.color.app_oher_red));
            } else {
                holder.lrcTv.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            holder.lrcTv.setText(lrc);
        }

        // The listener is rebound on each bind because a recycled view may last have shown a
        // different position. A click reports type 3, this row's position and a null payload.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(3, position, null);
            }
        });

        return convertView;
    }

    /**
     * Clears every flag before setting the new one, so at most one row is flagged. For example,
     * with 10 rows and current 4, keys 0..9 become 0, then key 4 becomes 1. A value outside the
     * row range flags no visible row.
     */
    public void setCurrentLine(int current) {
        for (int i = 0; i <tagList.size() ; i++) {
            tagList.put(i,0);
        }
        tagList.put(current,1);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's two text views. Only lrcTv is read in this adapter.
     */
    class ViewHolder {

        private TextView lrcTv, repeatTv;

        public ViewHolder(View convertView) {
            lrcTv = (TextView) convertView.findViewById(R.id.adapter_teach_lrcTv);
            repeatTv = (TextView) convertView.findViewById(R.id.adapter_teach_repeatTv);

        }
    }


    public void setListener(AdapterListListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Clicks that arrive before setListener has been called are dropped.
     */
    private void excuterQXRItem(int type, int position, String songList) {
        if (listener != null) {
            listener.click(type, position, songList);
        }
    }
}

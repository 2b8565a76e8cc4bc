/*
 * Shows lyric lines from a list of KrcLine objects, with one current line in red and the rest in
 * white. setLrcLists installs the lines and rebuilds tagList with 0 for every index.
 * setCurrentLine then zeroes every entry, sets 1 at the given index and redraws, so setLrcLists
 * must run first. A tap anywhere on a row reaches the listener as type 3 with its position and a
 * null payload.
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
import com.talrivik.tosing.module.entry.KrcLine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartLrcAdapter extends BaseAdapter {

    private AdapterListListener<String> listener;


    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Key position 所在位置
     * value  0 :正常  1:当前行（高亮）
     */
    private Map<Integer, Integer> tagList;


    private List<KrcLine> lrcLists;

    public PartLrcAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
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

        // The holder is created only for a newly inflated row; both paths then read it back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_part_lyric, null);
            PartLrcAdapter.ViewHolder holder = new PartLrcAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }

        PartLrcAdapter.ViewHolder holder = (PartLrcAdapter.ViewHolder) convertView.getTag();

        item = lrcLists.get(position);

        if (item != null) {
            String lrc = item.getLineStr();
            // Any value above 0 counts as highlighted; tagList needs an entry for this position,
            // which setLrcLists provides for indexes 0 up to size - 1.
            if (tagList.get(position) > 0) {
                holder.lrcTv.setTextColor(mContext.getResources().getColor(R.color.app_oher_red));
            } else {
                holder.lrcTv.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            holder.lrcTv.setText(lrc);
        }

        // Replaced on every bind so the reported position matches the line now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuterQXRItem(3, position, null);
            }
        });

        return convertView;
    }

    /**
     * Overwritten by getView with the last line bound.
     */
    private KrcLine item;

    public void setLrcLists(List<KrcLine> lrcLists) {
        // A null or empty list is ignored: the earlier lines and highlight stay and no redraw
        // happens.
        if (lrcLists != null && lrcLists.size() > 0) {
            this.lrcLists = lrcLists;

            tagList = new HashMap<>();
            for (int i = 0; i < lrcLists.size(); i++) {
                tagList.put(i, 0);
            }
            notifyDataSetChanged();
        }
    }

    public void setCurrentLine(int current) {
        // With 10 lines, setCurrentLine(4) leaves key 4 at 1 and keys 0 to 3 and 5 to 9 at 0.
        for (int i = 0; i < tagList.size(); i++) {
            tagList.put(i, 0);
        }
        tagList.put(current, 1);
        notifyDataSetChanged();
    }

    public void setListener(AdapterListListener<String> listener) {

        this.listener = listener;
    }

    private void excuterQXRItem(int type, int position, String songlist) {
        // Does nothing when no listener is set.
        if (listener != null) {
            listener.click(type, position, songlist);

        }
    }

    /**
     * Holds the single lyric TextView found once when a row is inflated.
     */
    public class ViewHolder {
        public TextView lrcTv;

        public ViewHolder(View convertView) {
            lrcTv = (TextView) convertView.findViewById(R.id.adapter_part_tv);
        }
    }
}

/*
 * Binds two parallel string lists, song names and singer names, to rows inflated from
 * adapter_mv_list. Each row keeps a NameHold in its tag, so a recycled row reuses its TextViews
 * instead of looking them up again.
 */
package com.talrivik.tosing.module.ui.listening.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;

import java.util.List;

public class MVListAdapter extends BaseAdapter{

    Context context;
    LayoutInflater inflater;
    String songId;
    List<String> mvIds;
    List<String> mvNames;
    List<String> mvSingers;

    /**
     * The list references are kept as passed in. The inflater is built from the context here, so
     * the context must not be null.
     */
    public MVListAdapter(Context context, List<String> mvIds, List<String> mvNames, List<String> mvSingers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mvIds = mvIds;
        this.mvNames = mvNames;
        this.mvSingers = mvSingers;
    }

    public void setData(){

    }

    @Override
    public int getCount() {
        // The row count comes from mvNames alone. getView reads mvSingers at the same index, so
        // mvSingers needs at least as many entries or the lookup throws IndexOutOfBoundsException.
        return mvNames == null ? 0 : mvNames.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NameHold nameHold = null;
        // A row is inflated only when no recycled view is offered. The holder is stored as the
        // view's tag for later reuse.
        if (view == null){
            view = inflater.inflate(R.layout.adapter_mv_list, null);
            nameHold = new NameHold(view);
            view.setTag(nameHold);
        }

        // Both paths read the holder back from the tag, so any recycled view must have been
        // created by this adapter.
        nameHold = (NameHold) view.getTag();

        nameHold.songName.setText(mvNames.get(i));
        nameHold.singerName.setText(mvSingers.get(i));

        return view;
    }

    class NameHold {
        TextView songName;
        TextView singerName;

        public NameHold(View convertView) {
            songName = (TextView) convertView.findViewById(R.id.adapter_mv_songName);
            singerName = (TextView) convertView.findViewById(R.id.adapter_mv_singerName);
        }
    }
}

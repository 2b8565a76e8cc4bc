/*
 * Shows a list of HotSong entries as hot_music_item rows: singer, title, an avatar loaded through
 * ImageLoader with default_icon as the fallback, and a play count written by SongDataNumb. A
 * RecommendHolder kept in each row's tag lets recycled rows skip the findViewById lookups.
 */
package com.talrivik.tosing.module.ui.listening.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.view.CircleImageView;
import com.talrivik.tosing.module.entry.HotSong;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<HotSong> listBeen;

    /**
     * The inflater is created only for a non-null context. getView always inflates through it, so
     * rows can only be built when a context was supplied.
     */
    public RecommendAdapter(Context context, List<HotSong> listBeen) {
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        this.listBeen = listBeen;
    }

    @Override
    public int getCount() {

        // A null list gives zero rows, so getView is never asked for a row in that case.
        return listBeen == null ? 0 : listBeen.size();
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
        RecommendHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.hot_music_item, null);
            holder = new RecommendHolder(view);
            view.setTag(holder);
        }

        // Read from the tag on both paths, so a new row and a recycled row are filled the same
        // way.
        holder = (RecommendHolder) view.getTag();
        HotSong bean = listBeen.get(i);
        String singerName = bean.getSingerName();
        String name = bean.getName();
        String imgHead = bean.getImgHead();
        // The count is turned into decimal text and parsed back below. For example, 1234 becomes
        // "1234" and then 1234 again. parseInt accepts only plain integer text.
        String songnum = bean.getNum() + "";

        holder.singer.setText(singerName);
        holder.song.setText(name);
        ImageLoader.getImageViewLoad(holder.ivIcon, imgHead, R.drawable.default_icon);

        int num = 0;
        if (songnum != null && songnum != "") {
            num = Integer.parseInt(songnum);
        }

        // The parsed count (0 when skipped) is handed to SongDataNumb, which fills the playedNum
        // view.
        SongDataNumb.shownum2view(num,holder.playedNum);

        return view;
    }

    /**
     * Holds the four views of one row, looked up once when the row is inflated.
     */
    private class RecommendHolder {
        private CircleImageView ivIcon;
        private TextView song;
        private TextView singer;
        private TextView playedNum;

        public RecommendHolder(View convertView) {
            ivIcon =  convertView.findViewById(R.id.hot_music_item_ivIcon);
            song =  convertView.findViewById(R.id.hot_music_item_tvTitle);
            singer =  convertView.findViewById(R.id.hot_music_item_tvSinger);
            playedNum =  convertView.findViewById(R.id.hot_music_item_tvNum);
        }
    }
}

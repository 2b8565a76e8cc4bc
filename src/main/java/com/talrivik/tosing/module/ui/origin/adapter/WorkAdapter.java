/*
 * Binds a RecyclerView of work cards. Each card shows a cover half the screen width at 16:9, a
 * type tag, the name, and listen and flower counts. The caller hands over the list with
 * setDataList and must notify the adapter itself. A card click passes type 1, the card's position
 * and the whole list to the stored listener.
 */
package com.talrivik.tosing.module.ui.origin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.utils.SongDataNumb;
import com.talrivik.tosing.common.utils.SuperPlayerUtils;
import com.talrivik.tosing.module.base.AdapterListListener;
import com.talrivik.tosing.module.entry.OriginIndex;
import com.talrivik.tosing.module.musicInfo.DisplayUtil;

import java.util.List;

public class WorkAdapter extends RecyclerView.Adapter<WorkAdapter.WorkHolder> {

    private Context context;
    private LayoutInflater inflater;
    private View itemView;
    private List<OriginIndex.ListBean> dataList;
    /**
     * These fields hold only the values of the row bound most recently. Each onBindViewHolder
     * overwrites them, so they are not per-row state.
     */
    private OriginIndex.ListBean bean;
    private String imgUrl;
    private String workName;
    private int listenNum;
    private int flowerNum;

    public WorkAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the RecyclerView.
        itemView = inflater.inflate(R.layout.adapter_origin_work_rv, null);
        return new WorkHolder(itemView);
    }


    @Override
    public void onBindViewHolder(WorkHolder holder, int position) {

        // dataList must be set before the first bind, because get on a null list throws.
        bean = dataList.get(position);
        if (bean != null) {
            imgUrl = bean.getImgAlbumUrl();
            workName = bean.getName();
            listenNum = bean.getBfnum();
            flowerNum = bean.getXhnum();

            //参数适配
            int sWidth = SuperPlayerUtils.getScreenWidth((Activity) context);
            // The constructor's context must be an Activity, since the screen width above is read
            // through a cast. The cover takes half of the screen width after 25dp of spacing. For
            // example, on 1080 px where 25dp is 75 px, it is (1080-75)/2 = 502 wide and 502*9/16 =
            // 282 high.
            int imgWidth =(sWidth-DisplayUtil.dip2px(context,25))/2;
            int imgHeight =  imgWidth*9/16;
            // If parsing fails, the default 1 stands, so the tag shows "KTV".
            int mvType = 1;
            try {
                mvType = Integer.parseInt(bean.getMvType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Values outside 0 to 4 hide the tag.
            holder.workTag.setVisibility(View.VISIBLE);
            switch (mvType) {

                case 0:
                    holder.workTag.setText("KTV");
                    break;
                case 1:
                    holder.workTag.setText("KTV");
                    break;
                case 2:
                    holder.workTag.setText("M V");
                    break;
                case 3:
                    holder.workTag.setText("DIY");
                    break;
                case 4:
                    holder.workTag.setText("MP3");
                    break;
                default:
                    holder.workTag.setVisibility(View.GONE);
                    break;

            }

            // Edits the cover's existing params in place. The cast requires them to be
            // RelativeLayout params, or it throws.
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) holder.ivCover.getLayoutParams();
            params.height = imgHeight;
            params.width = imgWidth;
            holder.ivCover.setLayoutParams(params);

            ImageLoader.getImageViewLoad(holder.ivCover, imgUrl, R.drawable.tv_mv);
            holder.tvName.setText(workName);
            SongDataNumb.shownum2view(listenNum,holder.tvListen);
            SongDataNumb.shownum2view(flowerNum,holder.tvFlower);
        }

    }

    @Override
    public int getItemCount() {
        // A list not yet set counts as empty, so no bind runs before setDataList.
        return dataList == null ? 0 : dataList.size();
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify, so the caller must call
     * notifyDataSetChanged. Later edits to that list show up on the next bind.
     */
    public void setDataList(List<OriginIndex.ListBean> dataList) {
        this.dataList = dataList;
    }

    public class WorkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivCover;
        private TextView tvName;
        private TextView workTag;
        private TextView tvListen;
        private TextView tvFlower;

        public WorkHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.imgcover_iv);
            tvName = (TextView) itemView.findViewById(R.id.work_name);
            workTag = (TextView) itemView.findViewById(R.id.mv_tag);
            tvListen = (TextView) itemView.findViewById(R.id.tv_listen_count);
            tvFlower = (TextView) itemView.findViewById(R.id.tv_flower_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives the holder's current position together with the whole list,
            // rather than a single item.
            excuterQXRItem(1, getPosition(), dataList);
        }

    }

    /**
     * void data to activity
     */
    private AdapterListListener<List<OriginIndex.ListBean>> listener;

    public AdapterListListener<List<OriginIndex.ListBean>> getListener() {
        return listener;
    }

    public void setListener(AdapterListListener<List<OriginIndex.ListBean>> listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set.
     */
    private void excuterQXRItem(int type, int position, List<OriginIndex.ListBean> songList) {
        if (null != listener) {
            listener.click(type, position, songList);
        }
    }

}

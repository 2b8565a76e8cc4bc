package com.talrivik.tosing.module.ui.img_select.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图页的本地图片格子：选中的显示勾和遮罩，点一格交给 OnSelectItemTouch 切换选中。
 */
public class ImageGridViewAdapter extends BaseAdapter {

    private final Context context;
    private List<ImageModel> data = new ArrayList<ImageModel>();
    private OnSelectItemTouch onSelectItemTouch;

    public ImageGridViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ImageModel> data) {
        this.data = data;
    }

    public void setOnSelectItemTouch(OnSelectItemTouch onSelectItemTouch) {
        this.onSelectItemTouch = onSelectItemTouch;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ImageModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageModel item = data.get(position);
        ImageLoader.displayFromSDCard(item.getImageUrl(), holder.image);
        holder.isSelected.setImageResource(item.isSelected ? R.drawable.pictures_selected : R.drawable.picture_unselected);
        holder.touchView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectItemTouch != null) {
                    onSelectItemTouch.onItemtTouch(holder, item);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public ImageView isSelected;
        public View touchView;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_image);
            isSelected = (ImageView) view.findViewById(R.id.item_image_selected);
            touchView = view.findViewById(R.id.item_image_touch);
        }
    }

    public interface OnSelectItemTouch {
        void onItemtTouch(ViewHolder holder, ImageModel data);
    }
}

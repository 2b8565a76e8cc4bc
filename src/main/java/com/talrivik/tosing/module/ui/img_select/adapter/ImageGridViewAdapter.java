/*
 * Shows a grid of local images from a list the caller owns, using a ViewHolder kept in each cell's
 * tag. In edit mode each cell shows a tick, plus an overlay when ticked, and a tap passes the
 * holder and item to OnSelectItemTouch; otherwise the cell is not clickable. Subclasses change the
 * loaded file and the tick through the path and ticked hooks.
 */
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
 * 子类 PhotoAlbumAdapter 只在编辑模式下显示勾；非编辑模式下点击由 GridView 的 OnItemClickListener 处理。
 */
public class ImageGridViewAdapter extends BaseAdapter {

    private final Context context;
    /**
     * setData stores the caller's list without copying, and null is allowed: the count then reads
     * 0.
     */
    private List<ImageModel> data = new ArrayList<ImageModel>();
    /**
     * True here for picking; PhotoAlbumAdapter sets it false in its constructor.
     */
    protected boolean imageEdit = true;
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
        ImageLoader.displayFromSDCard(path(item), holder.image);
        holder.isSelected.setVisibility(imageEdit ? View.VISIBLE : View.GONE);
        holder.isSelected.setImageResource(ticked(item) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
        holder.touchView.setVisibility(imageEdit && ticked(item) ? View.VISIBLE : View.GONE);
        // The listener is made on each bind from the final holder and item, so a recycled cell
        // always reports the item it currently shows.
        convertView.setOnClickListener(!imageEdit ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectItemTouch != null) {
                    onSelectItemTouch.onItemtTouch(holder, item);
                }
            }
        });
        // Needed after the line above: View.setOnClickListener makes the view clickable even for a
        // null listener, and a clickable cell would keep the GridView's item click from firing
        // outside edit mode.
        convertView.setClickable(imageEdit);
        return convertView;
    }

    /** 格子显示的图片 */
    protected String path(ImageModel item) {
        return item.getImageUrl();
    }

    /** 格子是否打勾 */
    protected boolean ticked(ImageModel item) {
        return item.isSelected;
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

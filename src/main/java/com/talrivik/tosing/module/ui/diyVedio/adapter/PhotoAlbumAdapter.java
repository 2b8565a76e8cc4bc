/*
 * Turns the shared image grid into an album grid with an edit switch: the tick comes from the
 * item's delete flag instead of its selected flag.
 */
package com.talrivik.tosing.module.ui.diyVedio.adapter;

import android.content.Context;

import com.talrivik.tosing.module.ui.img_select.adapter.ImageGridViewAdapter;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;

/**
 * 趣唱相册的图片格子。编辑模式下显示勾选标记（isdelect），点一格交给 OnSelectItemTouch。
 */
public class PhotoAlbumAdapter extends ImageGridViewAdapter {

    public PhotoAlbumAdapter(Context context) {
        super(context);
        // Starts in browse mode, so cells show no tick and leave clicks to the GridView.
        imageEdit = false;
    }

    public void setImageEdit(boolean imageEdit) {
        this.imageEdit = imageEdit;
        notifyDataSetChanged();
    }

    @Override
    protected boolean ticked(ImageModel item) {
        return item.isdelect();
    }
}

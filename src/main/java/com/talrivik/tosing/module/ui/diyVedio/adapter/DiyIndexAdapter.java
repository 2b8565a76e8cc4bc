/*
 * Reuses PhotoAlbumAdapter's grid and changes only which file each cell loads, through the path
 * hook that ImageGridViewAdapter.getView calls.
 */
package com.talrivik.tosing.module.ui.diyVedio.adapter;

import android.content.Context;

import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;

/**
 * DIY 选好的图片格子：同趣唱相册的格子，已裁剪的显示 edpath。
 */
public class DiyIndexAdapter extends PhotoAlbumAdapter {

    public DiyIndexAdapter(Context context) {
        super(context);
    }

    @Override
    protected String path(ImageModel item) {
        return item.isedit() ? item.getEdpath() : item.getImageUrl();
    }
}

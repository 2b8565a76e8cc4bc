/*
 * Shows a cover image whose address comes from the "imgcover" fragment argument, stretched to fill
 * the ImageView, with tv_mv as the loader's fallback drawable.
 */
package com.talrivik.tosing.module.ui.listening;

import android.os.Message;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.base.BaseFragment;

/**
 * 图片界面fragment
 */
public class FragmentMp3 extends BaseFragment {
    public ImageView imageView;

    @Override
    public void handMsg(Message msg) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_mp3;
    }

    @Override
    protected void initViews() {
        // Arguments must be set before the view is built, since the address is read here.
        String imgcover = getArguments().getString("imgcover");

        imageView = (ImageView) root.findViewById(R.id.fragment_music_ivMp3);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageLoader.getImageViewLoad(imageView, imgcover, R.drawable.tv_mv);
    }

    @Override
    protected void initEvents() {


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}

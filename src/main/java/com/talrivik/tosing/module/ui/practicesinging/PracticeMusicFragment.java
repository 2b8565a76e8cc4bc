/*
 * Shows a background image over a video surface for the music playback screen. initViews finds the
 * image and surface views and takes the surface holder. initData then loads any image URL passed
 * in the arguments under "imgBack". Other code shows or hides the image through setImageBG and
 * setImageBGgone. The holder and views are public fields, so callers can draw on the surface
 * directly.
 */
package com.talrivik.tosing.module.ui.practicesinging;

import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.base.BaseFragment;

/**
 * Description : 练歌机音乐播放界面
 */

public class PracticeMusicFragment extends BaseFragment {

    /**
     * Assigned in initViews, so it stays null until the views are built.
     */
    public SurfaceHolder holder;
    public ImageView imageView;


    @Override
    public void handMsg(Message msg) {


    }

    public ImageView getImageView() {

        return imageView != null ? imageView : null;

    }

    public SurfaceView surfaceView;

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_practice_music;
    }

    @Override
    protected void initViews() {

        imageView = (ImageView) root.findViewById(R.id.fragment_practice_music_iv);


        surfaceView = (SurfaceView) root.findViewById(R.id.fragment_practice_music_sv);
        holder = surfaceView.getHolder();//开辟SurfaceHolder画板
        // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);


    }

    @Override
    protected void initEvents() {

    }

    /**
     * Does nothing if url is null or the view is not built yet. Otherwise it makes the view
     * visible again before loading.
     */
    public void setImageBG(String url) {
        if (url != null) {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getImageViewLoad(imageView, url, R.drawable.tv_mv);


            }
        }
    }

    public void setImageBGgone() {
        if (imageView != null) {

            imageView.setVisibility(View.GONE);

        }
    }


    @Override
    protected void initData() {

        Bundle bundle = getArguments();//从activity传过来的Bundle
        String iamgeUrl = "";
        if (bundle != null) {
            // getString returns null if the key is absent, and the check below handles that.
            iamgeUrl = bundle.getString("imgBack");
        }
        // 显示图片
        if (iamgeUrl != null && !iamgeUrl.isEmpty()) {
            // Unlike setImageBG, this leaves the view's visibility unchanged.
            ImageLoader.getImageViewLoad(imageView, iamgeUrl, R.drawable.tv_mv);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

}

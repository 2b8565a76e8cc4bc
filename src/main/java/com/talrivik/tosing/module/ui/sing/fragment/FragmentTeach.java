/*
 * Inflates a layout with an image and a SurfaceView and exposes the surface's holder so a caller
 * can draw onto it; it handles no messages and loads no data.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseFragment;

/**
 * 小视频练唱
 */
public class FragmentTeach extends BaseFragment {
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private ImageView imageView;

    public FragmentTeach() {
        super();
    }

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teach_video;
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) root.findViewById(R.id.fragment_music_iv);
        surfaceView = (SurfaceView) root.findViewById(R.id.fragment_sv);
        // The holder is taken in initViews, so getSurfaceHolder returns null until the views are
        // set up.
        holder = surfaceView.getHolder();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }
    public SurfaceHolder getSurfaceHolder() {

        return holder;
    }


}

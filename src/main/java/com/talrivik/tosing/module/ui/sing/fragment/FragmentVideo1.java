/*
 * Shows one carousel page: an ImageView that loads imgUrl when the views are set up and reports a
 * tap through IOnItemClickListener. The URL and the listener are set from outside through setters.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.base.BaseFragment;

/**
 * 唱歌首页轮播图的一页：显示歌曲封面，点击时交给 IOnItemClickListener。
 */
public class FragmentVideo1 extends BaseFragment implements View.OnClickListener {

    private ImageView imageView;
    private String imgUrl;
    private IOnItemClickListener iOnItemClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video1;
    }

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void initViews() {
        imageView = root.findViewById(R.id.fragment_video1_iv);
        // imgUrl is read only here, so setImgUrl has to come before initViews; setting it later
        // does not reload the image.
        ImageLoader.getImageViewLoad(imageView, imgUrl, R.drawable.tv_mv);
    }

    @Override
    protected void initEvents() {
        imageView.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing.
        if (iOnItemClickListener != null) {
            iOnItemClickListener.onItemClick();
        }
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * position 是这一页的歌在轮播列表里的位置；点击时打开哪首歌由 listener 决定。
     */
    public void setiOnItemClickListener(int position, IOnItemClickListener iOnItemClickListener) {
        // Only the listener is kept; the position argument is not stored.
        this.iOnItemClickListener = iOnItemClickListener;
    }

    public IOnItemClickListener getiOnItemClickListener() {
        return iOnItemClickListener;
    }

    public interface IOnItemClickListener {
        void onItemClick();
    }
}

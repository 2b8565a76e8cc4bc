/*
 * Shows a cover image and a lyric view. setImgUrl must be called before initViews runs, because
 * the image is loaded only there, with tv_mv as the fallback.
 */
package com.talrivik.tosing.module.ui.sing.fragment;

import android.os.Message;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.common.view.LrcView;
import com.talrivik.tosing.module.base.BaseFragment;

public class FragmentMp3 extends BaseFragment {

    private ImageView imageView;
    private LrcView lrcView;
    String imgUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_mp3;
    }

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void initViews() {
        imageView = (ImageView) root.findViewById(R.id.fragment_mp3_iv);
        lrcView = (LrcView) root.findViewById(R.id.fragment_mp3_lrcView);
        // Loads once. A URL set after this line has no effect on the image.
        ImageLoader.getImageViewLoad(imageView, imgUrl, R.drawable.tv_mv);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {

    }

    public void setImgUrl(String imgUrl) {
        // Only stores the URL, which initViews reads.
        this.imgUrl = imgUrl;
    }

}

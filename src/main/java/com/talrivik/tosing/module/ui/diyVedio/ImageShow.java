/*
 * Shows a full-screen, swipeable pager of images from the serializable "selectList" extra, opening
 * at the 1-based "position" extra and keeping a "current/total" title up to date. The pager
 * adapter creates one ImageView per page on demand and removes it when the pager drops the page,
 * and this activity's onPageSelected updates the title.
 */
package com.talrivik.tosing.module.ui.diyVedio;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.ImageLoader;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 看大图：extras "selectList"（图片列表）、"position"（从 1 起的当前张），左右滑动翻页，标题显示“当前/总数”。
 */
public class ImageShow extends BaseActivity implements ViewPager.OnPageChangeListener {

    private List<ImageModel> selectList;
    private TextView top_text;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        selectList = (List<ImageModel>) getIntent().getSerializableExtra("selectList");
        // A missing extra becomes an empty list, so the adapter's count and the title always have
        // a list to read.
        if (selectList == null) {
            selectList = new ArrayList<ImageModel>();
        }
        // Converts the 1-based extra to a pager index: the default 1 gives page 0, and position 3
        // gives page 2.
        int position = getIntent().getIntExtra("position", 1) - 1;
        top_text = (TextView) findViewById(R.id.center_text);
        findViewById(R.id.back_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.image_show_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return selectList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView imageView = new ImageView(ImageShow.this);
                ImageLoader.displayFromSDCard(selectList.get(index).getImageUrl(), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(position);
        // Sets the title once by hand. Moving to the page that is already current (index 0) fires
        // no selection event, and ViewPager clamps an out-of-range index, so reading
        // getCurrentItem gives the page actually shown.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        top_text.setText((position + 1) + "/" + selectList.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void handMsg(Message msg) {
    }
}

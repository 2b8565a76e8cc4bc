/*
 * Builds one thumbnail of a selected image in code. It has a centre-cropped image, a hidden strip
 * pinned to the bottom that holds the edited text, and a round delete button at the top right. The
 * owner sizes these parts with setWidthHeight, loads the picture into the ImageView returned by
 * getImageviewid, and shows or hides the strip returned by getLinearLayoutid. Both getters also
 * record the position and model that a click on the delete button passes to the DeletPic callback
 * set through setThisone.
 */
package com.talrivik.tosing.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;

/**
 * 已选图片条里的一张缩略图：图片、底部的“已编辑”标记和右上角的删除按钮。
 * 点删除按钮把这张图的序号和数据交给 DeletPic。
 */
public class DeletPicView extends FrameLayout {

    private final ImageView imageView;
    private final LinearLayout editedMark;
    private final TextView deleteView;
    /**
     * Position and model from the last call to either getter. The delete click reports these, so
     * whoever binds the view must call a getter with the current values before a click can happen.
     */
    private int number;
    private ImageModel model;
    private DeletPic deletPic;

    public DeletPicView(Context context) {
        this(context, null);
    }

    public DeletPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);

        editedMark = new LinearLayout(context);
        editedMark.setGravity(Gravity.CENTER);
        editedMark.setBackgroundColor(0x99000000);
        TextView editedText = new TextView(context);
        editedText.setText(R.string.views_pic_edited);
        editedText.setTextColor(Color.WHITE);
        editedText.setTextSize(10);
        editedMark.addView(editedText);
        editedMark.setVisibility(GONE);
        // Added after the image, so it draws over the image's lower edge.
        addView(editedMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        deleteView = new TextView(context);
        deleteView.setText("×");
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFE63C5A);
        deleteView.setBackground(circle);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setThisone is called, a click on the delete button does nothing.
                if (deletPic != null) {
                    deletPic.deletPic(number, model);
                }
            }
        });
        // Added last, so it sits above both the image and the strip.
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * @param deleteSize 删除按钮的边长（px）
     * @param picSize    图片的边长（px）
     */
    public void setWidthHeight(int deleteSize, int picSize) {
        // Each call replaces the layout params completely. The gravities given in the constructor
        // are therefore passed again here, keeping the button at the top right and the strip at
        // the bottom.
        imageView.setLayoutParams(new LayoutParams(picSize, picSize));
        deleteView.setLayoutParams(new LayoutParams(deleteSize, deleteSize, Gravity.TOP | Gravity.RIGHT));
        editedMark.setLayoutParams(new LayoutParams(picSize, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * 显示图片的 ImageView；同时记下这张图的序号和数据，供删除时回传。
     */
    public ImageView getImageviewid(int number, ImageModel model) {
        // Getting the view also rebinds the data that a delete click will report.
        this.number = number;
        this.model = model;
        return imageView;
    }

    /**
     * “已编辑”标记；同时记下这张图的序号和数据，供删除时回传。
     */
    public View getLinearLayoutid(int number, ImageModel model) {
        this.number = number;
        this.model = model;
        return editedMark;
    }

    public void setThisone(DeletPic deletPic) {
        this.deletPic = deletPic;
    }

    public interface DeletPic {
        void deletPic(int number, ImageModel path);
    }
}

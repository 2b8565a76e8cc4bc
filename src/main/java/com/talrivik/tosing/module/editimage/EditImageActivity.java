/*
 * The selection list and position come in through the launching Intent, and a single Bitmap field
 * holds the current picture. Each rotation replaces that bitmap, and "完成" saves whatever bitmap is
 * current at that moment. Cancelling finishes without calling setResult, so the caller receives
 * RESULT_CANCELED and keeps its own list.
 */
package com.talrivik.tosing.module.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Bitmap.BitmapCut;
import com.talrivik.tosing.common.utils.Bitmap.BitmapRotating;
import com.talrivik.tosing.common.utils.Bitmap.BitmaptoCard;
import com.talrivik.tosing.module.ui.diyVedio.DiySelectImageActivity;
import com.talrivik.tosing.module.ui.img_select.adapter.ImageModel;
import com.talrivik.tosing.module.util.MyFileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 编辑选中的一张图片：按 16:9 居中裁剪后预览，可旋转；“完成”存到 DIY_CROP/diyimage&lt;position&gt;.png，
 * 标记为已编辑，并把整张列表（extra "selectList"）以 RESULT_OK 返回。
 */
public class EditImageActivity extends Activity implements View.OnClickListener {

    private ArrayList<ImageModel> selectList;
    private int position;
    private Bitmap bitmap;
    private ImageView imageView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        // The extra must be present: a null list makes the ArrayList constructor throw, and a
        // position outside the list makes get throw. The copy is what gets edited and returned.
        selectList = new ArrayList<ImageModel>((java.util.List<ImageModel>) getIntent().getSerializableExtra("selectList"));
        position = getIntent().getIntExtra("position", 0);
        ImageModel model = selectList.get(position);
        // Rotate and save both skip their work when this bitmap is null.
        bitmap = BitmapCut.ImageCropWithRect16(BitmapCut.ReadBitmapByPath(model.getImageUrl()));
        imageView = (ImageView) findViewById(R.id.edit_image);
        imageView.setImageBitmap(bitmap);
        findViewById(R.id.edit_image_rotate).setOnClickListener(this);
        findViewById(R.id.edit_image_done).setOnClickListener(this);
        findViewById(R.id.edit_image_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_image_rotate:
                if (bitmap != null) {
                    // Each tap turns the current bitmap a further 90 degrees, so four taps bring
                    // it back to where it started.
                    bitmap = BitmapRotating.rotaingImageView(90, bitmap, false);
                    imageView.setImageBitmap(bitmap);
                }
                break;
            case R.id.edit_image_done:
                ImageModel model = selectList.get(position);
                if (bitmap != null) {
                    // The name depends only on position; for example, position 3 gives
                    // DIY_CROP/diyimage3.png, and editing that position again overwrites the file.
                    String path = MyFileUtil.DIY_CROP.toString() + File.separator + "diyimage" + position + ".png";
                    // The bitmap is scaled through convertToThumb before it is written.
                    DiySelectImageActivity.saveBitmap(BitmaptoCard.convertToThumb(BitmaptoCard.readBitmap(bitmap), 1024), path);
                    model.setEdpath(path);
                    model.setIsedit(true);
                }
                // The list is returned with RESULT_OK even when there was no bitmap, and in that
                // case the model is left unchanged.
                Intent data = new Intent();
                data.putExtra("selectList", (Serializable) selectList);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.edit_image_cancel:
                finish();
                break;
        }
    }
}

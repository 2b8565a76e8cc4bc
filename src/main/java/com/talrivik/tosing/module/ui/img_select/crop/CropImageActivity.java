/*
 * Decodes the image at the intent's data Uri, crops it in onCreate to the requested aspect and
 * width, and shows the result. Tapping done writes the cropped bitmap as PNG to the output Uri
 * from the extras and returns it with RESULT_OK, and cancel returns RESULT_CANCELED. An exception
 * while loading or saving ends the screen with Crop.RESULT_ERROR and the exception.
 */
package com.talrivik.tosing.module.ui.img_select.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.Bitmap.BitmapCut;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪页：显示按比例居中裁好的图片，“完成”写入输出 Uri 并返回，“取消”放弃。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private Bitmap cropped;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap source;
            InputStream in = getContentResolver().openInputStream(intent.getData());
            try {
                source = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            // decodeStream returns null for data it can't decode; throwing turns that into the
            // same error result as an I/O failure.
            if (source == null) {
                throw new IllegalArgumentException("无法读取图片");
            }
            // Missing extras fall back to a 1:1 aspect and width 0, which skips scaling.
            cropped = centerCrop(source, intent.getIntExtra(Crop.EXTRA_ASPECT_X, 1),
                    intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 1), intent.getIntExtra(Crop.EXTRA_OUTPUT_SIZE, 0));
        } catch (Exception e) {
            finishWithError(e);
            // Returning here leaves the buttons unwired, since there is no bitmap to save.
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        findViewById(R.id.crop_done).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    /** 按 x:y 居中裁剪，宽大于 maxWidth（>0）时等比缩小。 */
    static Bitmap centerCrop(Bitmap src, int x, int y, int maxWidth) {
        Bitmap out = BitmapCut.cropCenter(src, x, y);
        if (maxWidth > 0 && out.getWidth() > maxWidth) {
            // The new height comes from the aspect, not the current height: with 3:4 and maxWidth
            // 600, a 900-wide crop becomes 600 by 800; Math.max keeps a very flat ratio from
            // rounding the height down to 0.
            out = Bitmap.createScaledBitmap(out, maxWidth, Math.max(1, maxWidth * y / x), true);
        }
        return out;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_done:
                try {
                    OutputStream os = getContentResolver().openOutputStream(output);
                    try {
                        // PNG is lossless, so the quality value 100 is ignored.
                        cropped.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } finally {
                        os.close();
                    }
                    setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
                    finish();
                } catch (Exception e) {
                    finishWithError(e);
                }
                break;
            case R.id.crop_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    private void finishWithError(Exception e) {
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        finish();
    }
}

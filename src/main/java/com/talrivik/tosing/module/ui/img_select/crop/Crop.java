/*
 * Builds the intent for CropImageActivity step by step: the constructor sets the source Uri as
 * intent data, and each builder call adds one extra that the activity reads under the same key.
 * start sends the intent with REQUEST_CROP, and the static getters read the result intent the
 * activity sets.
 */
package com.talrivik.tosing.module.ui.img_select.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 裁剪图片：选图（pickImage）后用 new Crop(源).output(目标).outputSize(宽).asSquare(x,y).start(activity)
 * 打开裁剪页，结果从 onActivityResult 取（REQUEST_CROP；RESULT_OK 时 getOutput，RESULT_ERROR 时 getError）。
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    /**
     * A custom result code, apart from the platform's RESULT_OK and RESULT_CANCELED, used when
     * cropping fails.
     */
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_OUTPUT_SIZE = "output_size";
    static final String EXTRA_ERROR = "error";

    private final Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /** 输出图片的宽（像素），高按比例算。 */
    public Crop outputSize(int width) {
        // An absent extra reads as 0 in CropImageActivity, which means no scaling.
        cropIntent.putExtra(EXTRA_OUTPUT_SIZE, width);
        return this;
    }

    /** 裁剪框的宽高比 x:y。 */
    public Crop asSquare(int x, int y) {
        cropIntent.putExtra(EXTRA_ASPECT_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public void start(Activity activity) {
        // An explicit component, so the intent reaches this app's crop screen instead of going
        // through intent resolution.
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** 打开系统图库选一张图片，结果以 REQUEST_PICK 返回，data 为图片 Uri。 */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }
}

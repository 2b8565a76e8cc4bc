package com.talrivik.tosing.module.util;

import android.content.Context;
import android.os.Environment;

import com.talrivik.tosing.module.base.BaseApplication;

import java.io.File;

/**
 * The app's folders. They all sit under the app's external files folder
 * (Android/data/com.talrivik.tosing/files) and are created when this class is first used, because
 * callers write into them without creating them. Callers add File.separator themselves, so the
 * paths have no trailing separator.
 * Downloaded songs are named "singer-song" + .mp3/.mp4 (original), .mp3 in DIR_ACCOMPANY, .lrc and .krc.
 */
public class MyFileUtil {

    private static final File APP_DIR = initAppDir();

    /** 原唱 mp3 */
    public static final File DIR_MP3 = makeDir("mp3");
    /** 原唱 mp4 */
    public static final File DIR_VEDIO = makeDir("video");
    /** 伴奏 */
    public static final File DIR_ACCOMPANY = makeDir("accompany");
    /** lrc 歌词 */
    public static final File DIR_LRC = makeDir("lrc");
    /** krc 逐字歌词 */
    public static final File DIR_KRC = makeDir("krc");
    /** 下载的作品(自己或好友的) */
    public static final File DIR_WORK = makeDir("work");
    /** 录音 */
    public static final File DIR_RECORDER = makeDir("recorder");
    /** 合成后的作品 */
    public static final File DIR_COMPOSE = makeDir("compose");
    /** 临时文件 */
    public static final File DIR_CACHE = makeDir("cache");
    /** DIY 剪切后的图片 */
    public static final File DIY_CROP = makeDir("diy" + File.separator + "crop");
    /** DIY 合成的 mv */
    public static final File DIY_MV = makeDir("diy" + File.separator + "mv");

    /**
     * The folder holding all the folders above; a path starting with it is a local file.
     */
    public static File getAppDir() {
        return APP_DIR;
    }

    private static File initAppDir() {
        Context context = BaseApplication.getContext();
        File dir = null;
        if (context != null) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                // No external storage mounted: fall back to internal storage.
                dir = context.getFilesDir();
            }
        }
        if (dir == null) {
            // Used before the application has started: the same place built by hand.
            dir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data"
                    + File.separator + "com.talrivik.tosing" + File.separator + "files");
        }
        dir.mkdirs();
        return dir;
    }

    private static File makeDir(String name) {
        File dir = new File(APP_DIR, name);
        dir.mkdirs();
        return dir;
    }
}

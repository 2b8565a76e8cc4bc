package com.talrivik.tosing.common.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * The app's image loading on top of Universal Image Loader (set up in BaseApplication): images
 * are cached in memory and on disk.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private static final DisplayImageOptions CACHE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the image at url (http, or "file://" for a local file) in imageView. resId is shown
     * while it loads, for an empty url and when loading fails.
     */
    public static void getImageViewLoad(ImageView imageView, String url, int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        uil().displayImage(url, imageView, options);
    }

    /**
     * The disk-cache file of the image at url, or null when it is not cached yet.
     */
    public static File getDiskCache(String url) {
        return uil().getDiskCache().get(url);
    }

    /**
     * Loads the image at url on the calling thread (from the caches when there); null when it
     * cannot be loaded.
     */
    public static Bitmap loadImageSync(String url) {
        return uil().loadImageSync(url, CACHE_OPTIONS);
    }

    /**
     * Shows a local image by its file path (e.g. "/storage/.../a.jpg") in imageView.
     */
    public static void displayFromSDCard(String path, ImageView imageView) {
        String uri = path;
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
            uri = ImageDownloader.Scheme.FILE.wrap(path);
        }
        uil().displayImage(uri, imageView, CACHE_OPTIONS);
    }

    private static com.nostra13.universalimageloader.core.ImageLoader uil() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}

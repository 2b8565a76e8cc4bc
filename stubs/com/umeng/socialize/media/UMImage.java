// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): the
// image of a share. Nothing is shared from here, so the image is not loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}

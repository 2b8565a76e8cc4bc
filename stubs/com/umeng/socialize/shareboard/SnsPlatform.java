// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): one
// entry of the share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    /**
     * The platform's display name, or the show word given to ShareAction.addButton.
     */
    public String mShowWord;

    /**
     * The platform, or null for a button added with addButton.
     */
    public SHARE_MEDIA mPlatform;
}

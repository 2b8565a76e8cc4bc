// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): its
// global settings.
package com.umeng.socialize;

public class Config {

    /**
     * Weibo's sign-in redirect address; no sign-in is made here, so it is only kept.
     */
    public static String REDIRECT_URL = "";
}

// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry here): the
// SDK set-up. There is no speech service to sign in to, so the app id is not used.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}

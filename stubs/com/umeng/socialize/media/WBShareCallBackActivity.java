// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): the
// screen Weibo returns to after a share. No Weibo share is made here, so there is nothing to
// receive and it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry here): billing,
// so it answers unpaid. No WeChat app is installed here: registering fails and a pay request is
// not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}

// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry here): the link
// to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * Returns whether the request was handed to WeChat.
     */
    boolean sendReq(PayReq req);
}

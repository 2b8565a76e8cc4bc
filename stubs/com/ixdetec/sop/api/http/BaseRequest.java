// Stand-in for the BQMM emoji SDK's request layer (com.ixdetec.sop, not served by any registry
// here): there is no emoji server, so every request is answered at once, on the caller's thread,
// with "nothing new": HTTP 200 and a tip of 0 new emoji.
package com.ixdetec.sop.api.http;

import com.ixdetec.sop.api.models.RawResponse;

public class BaseRequest {

    protected void sendRequest(String path, HttpCallback callback) {
        String body = "{\"data\":{\"newEmojiCount\":0,\"newEmojiCountTimestamp\":\""
                + System.currentTimeMillis() + "\"}}";
        callback.onResponse(new RawResponse(200, "OK", body));
    }
}

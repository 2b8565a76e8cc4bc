/*
 * Turns a raw HTTP result for NewEmojiTipRequest into a ResultCallback call. The request parses
 * the body, and the parsed response goes to onSuccess only when it carries tip data; all other
 * outcomes reach onError.
 */
package com.ixdetec.sop.api.emojitip.request;

import com.ixdetec.sop.api.http.HttpCallback;
import com.ixdetec.sop.api.http.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.RawResponse;
import com.ixdetec.sop.api.models.open.modelinfos.NewEmojiTip;

import org.json.JSONException;

class NewEmojiTipCallback implements HttpCallback {
    final NewEmojiTipRequest request;
    final ResultCallback callback;

    NewEmojiTipCallback(NewEmojiTipRequest request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onResponse(RawResponse response) {
        try {
            ApiResponse<NewEmojiTip> aResponse = this.request.parseResponse(response);
            // A response without a data object counts as an error even if its code reports
            // success, because the code field is never checked here.
            if (this.request.hasTip(aResponse))
                callback.onSuccess(aResponse);
            else
                callback.onError(new Exception("response is empty or not right"));
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        callback.onError(t);
    }


}

/*
 * Adapts raw HTTP results to a ResultCallback for an EmojiTipRequest. The request parses and
 * checks each response before it is passed to onSuccess. Responses that fail the check, JSON
 * errors and transport failures all go to onError.
 */
package com.ixdetec.sop.api.emojitip.callback;

import com.ixdetec.sop.api.http.HttpCallback;
import com.ixdetec.sop.api.http.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.RawResponse;

import org.json.JSONException;

class EmojiTipCallback implements HttpCallback {
    final EmojiTipRequest request;
    final ResultCallback callback;

    EmojiTipCallback(EmojiTipRequest request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onResponse(RawResponse response) {
        try {
            // Parsing can throw JSONException, which is caught below and reported through onError.
            ApiResponse aResponse = request.parseResponse(response);
            if (request.isValid(aResponse))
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

/*
 * Queries the new-emoji endpoint and converts its JSON reply into an ApiResponse holding a
 * NewEmojiTip. NewEmojiTipCallback calls parseResponse and then hasTip before reporting to the
 * caller.
 */
package com.ixdetec.sop.api.emojitip.request;

import com.ixdetec.sop.api.http.BaseRequest;
import com.ixdetec.sop.api.http.ResultCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.RawResponse;
import com.ixdetec.sop.api.models.open.modelinfos.NewEmojiTip;

import org.json.JSONException;
import org.json.JSONObject;

public class NewEmojiTipRequest extends BaseRequest {
    public void checkNewEmoji(ResultCallback<NewEmojiTip> callback) {
        sendRequest("/checkpackage/new"
                , new NewEmojiTipCallback(this, callback));
    }

    Boolean hasTip(ApiResponse<NewEmojiTip> response) {
        // True only when parsing produced a tip object; a null or absent data field yields false.
        return response.getData() == null ? false : true;
    }

    ApiResponse<NewEmojiTip> parseResponse(RawResponse response) throws JSONException {
        ApiResponse<NewEmojiTip> newTipResponse = new ApiResponse<>();
        newTipResponse.setCode(response.getCode());
        newTipResponse.setMessage(response.getMessage());
        // A body that is not a JSON object throws JSONException, which NewEmojiTipCallback reports
        // as an error.
        JSONObject json = new JSONObject(response.getBody());
        JSONObject jData = json.isNull("data")
                ? null
                : json.getJSONObject("data");
        newTipResponse.setData(parseTip(jData));
        return newTipResponse;
    }

    private NewEmojiTip parseTip(JSONObject jTip) throws JSONException {
        NewEmojiTip newEmojiTip;
        if (jTip == null)
            newEmojiTip = null;
        else {
            newEmojiTip = new NewEmojiTip();
            // Both keys are required: getInt and getString throw JSONException if either is
            // missing, so a partial data object fails the whole response.
            newEmojiTip.setNewEmojiCount(jTip.getInt("newEmojiCount"));
            newEmojiTip.setNewEmojiCountTimestamp(jTip.getString("newEmojiCountTimestamp"));
        }
        return newEmojiTip;
    }

}

// Stand-in for the BQMM emoji SDK's request layer (com.ixdetec.sop, not served by any registry
// here): the emoji-tip request that EmojiTipCallback reports for. Its answer is valid when the
// body holds a "data" object.
package com.ixdetec.sop.api.emojitip.callback;

import com.ixdetec.sop.api.http.BaseRequest;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.RawResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiTipRequest extends BaseRequest {

    ApiResponse<JSONObject> parseResponse(RawResponse response) throws JSONException {
        ApiResponse<JSONObject> tipResponse = new ApiResponse<JSONObject>();
        tipResponse.setCode(response.getCode());
        tipResponse.setMessage(response.getMessage());
        tipResponse.setData(new JSONObject(response.getBody()).optJSONObject("data"));
        return tipResponse;
    }

    boolean isValid(ApiResponse<JSONObject> response) {
        return response.getData() != null;
    }
}

// Stand-in for the BQMM emoji SDK's request layer (com.ixdetec.sop, not served by any registry
// here): the raw outcome of a request.
package com.ixdetec.sop.api.http;

import com.ixdetec.sop.api.models.RawResponse;

public interface HttpCallback {

    void onResponse(RawResponse response);

    void onFailure(Throwable t);
}

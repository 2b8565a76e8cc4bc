// Stand-in for the BQMM emoji SDK's request layer (com.ixdetec.sop, not served by any registry
// here): the parsed outcome of a request.
package com.ixdetec.sop.api.http;

import com.ixdetec.sop.api.models.ApiResponse;

public interface ResultCallback<T> {

    void onSuccess(ApiResponse<T> response);

    void onError(Throwable t);
}

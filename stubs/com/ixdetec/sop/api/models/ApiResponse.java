// Stand-in for the BQMM emoji SDK's request layer (com.ixdetec.sop, not served by any registry
// here): a parsed answer with its data.
package com.ixdetec.sop.api.models;

public class ApiResponse<T> {

    private int code;
    private String message;
    private T data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

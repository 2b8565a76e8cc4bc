// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry here).
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}

// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry here): its
// result codes.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    /**
     * Given by this stand-in when a recognition is asked for: there is no speech service here.
     */
    public static final int ERROR_NO_SPEECH_SERVICE = 20001;
}

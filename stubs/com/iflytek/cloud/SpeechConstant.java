// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry here): the
// parameter names and values.
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String TYPE_CLOUD = "cloud";
}

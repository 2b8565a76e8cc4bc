// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, not served by any registry here): no
// speech service here. The recognizer object itself is ready at once (onInit SUCCESS), and every
// recognition it starts ends in the listener's onError with a SpeechError that says so. Callbacks
// are posted to the main thread, as the SDK's are.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    private SpeechRecognizer(final InitListener listener) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    /**
     * Accepted; the parameters have no recognition to shape here.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Starts a session that ends in onError, since no speech service is reachable; returns
     * SUCCESS because the session itself was accepted.
     */
    public int startListening(final RecognizerListener listener) {
        cancelled = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH_SERVICE, "没有可用的语音识别服务"));
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    /**
     * Ends the current session without a callback.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}

/*
 * Wraps the JPush API in a lazily created singleton that resumes push delivery and registers the
 * user's alias, always using the application context from BaseApplication.
 */
package com.talrivik.tosing.module.jpush;

import cn.jpush.android.api.JPushInterface;

import com.talrivik.tosing.module.base.BaseApplication;

/**
 * 推送管理：恢复推送，按用户 id 设置别名。
 */
public class JPushManager {

    private static JPushManager instance;
    /**
     * Increased before each setAlias call, so each alias request is sent with its own sequence
     * number.
     */
    private int sequence = 0;

    /**
     * The method is synchronized, so two threads calling it at once still get a single instance.
     */
    public static synchronized JPushManager getInstance() {
        if (instance == null) {
            instance = new JPushManager();
        }
        return instance;
    }

    public void resumeJPush() {
        // Push is resumed only when it is stopped, so calling this repeatedly is harmless.
        if (JPushInterface.isPushStopped(BaseApplication.getContext())) {
            JPushInterface.resumePush(BaseApplication.getContext());
        }
    }

    public void setAlias(String alias) {
        JPushInterface.setAlias(BaseApplication.getContext(), ++sequence, alias);
    }
}

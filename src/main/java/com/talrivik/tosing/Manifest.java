/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.talrivik.tosing;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talrivik.tosing.permission.JPUSH_MESSAGE";
    }
}

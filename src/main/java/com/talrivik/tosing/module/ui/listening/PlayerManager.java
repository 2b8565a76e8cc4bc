/*
 * Hands out one shared MediaPlayer, creating it lazily and creating a new one only after the
 * current one has been released.
 */
package com.talrivik.tosing.module.ui.listening;

import android.media.MediaPlayer;

/**
 * 全局共用的音乐播放器：播放服务 MyService 和各界面的迷你播放条拿到的是同一个 MediaPlayer。
 */
public class PlayerManager {

    private static SharedPlayer player;

    private PlayerManager() {
    }

    /**
     * 永不返回 null。同一个实例一直被复用，只有在它被 release() 之后（MyService.onDestroy）
     * 才换成新的实例。
     */
    public static synchronized MediaPlayer getPlayer() {
        if (player == null || player.released) {
            player = new SharedPlayer();
        }
        return player;
    }

    /**
     * 记住自己是否已被释放，释放后的播放器不能再用。
     */
    private static class SharedPlayer extends MediaPlayer {
        /**
         * Volatile so a release on one thread is seen by getPlayer on another.
         */
        private volatile boolean released;

        @Override
        public void release() {
            // Set before the native release, so a getPlayer call that runs after this point builds
            // a new player.
            released = true;
            super.release();
        }
    }
}

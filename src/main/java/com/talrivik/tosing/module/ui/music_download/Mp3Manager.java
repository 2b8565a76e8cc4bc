/*
 * Singleton download table for the teach-singing screen; it inherits all reads and writes from
 * DownloadManager, but the superclass constructor points it at MP3_DB_NAME and MP3_TABLE.
 */
package com.talrivik.tosing.module.ui.music_download;

import android.content.Context;

/**
 * 教唱（TeachMp3Activity）下载的歌词、原唱、伴奏记录（单例），与 DownloadManager 同样的表结构，
 * 存在自己的数据库里。
 */
public class Mp3Manager extends DownloadManager {

    private static Mp3Manager manager;

    private Mp3Manager() {
        super(MP3_DB_NAME, MP3_TABLE);
    }

    /**
     * context 在第一次读写数据库时才用到，见 DownloadManager.getDownloadManager
     */
    public static synchronized Mp3Manager getManager(Context context) {
        if (manager == null) {
            manager = new Mp3Manager();
        }
        // The context is replaced on every call, so the manager keeps the one from the most recent
        // caller.
        manager.setContext(context);
        return manager;
    }

    /**
     * 从不返回 null：没有记录时各路径为 null
     */
    public SongDetail selectMp3Song(String songId, String musicType) {
        return selectSong(songId, musicType);
    }
}

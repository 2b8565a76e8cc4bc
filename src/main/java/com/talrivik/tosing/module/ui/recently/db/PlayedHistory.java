/*
 * Holds one play-history row. It is filled only through its constructors and read through getters;
 * with no setters, a record does not change after creation. Serializable lets it be placed in
 * Intents and Bundles.
 */
package com.talrivik.tosing.module.ui.recently.db;

import java.io.Serializable;

/**
 * 最近播放的一首歌（HistoryDBManager 表中的一行），time 为播放时的毫秒时间戳。
 */
public class PlayedHistory implements Serializable {

    private String songId;
    private String songName;
    private String singerName;
    /**
     * Kept as text. Together with songId it forms the table's unique key.
     */
    private String musicType;
    /**
     * queryAll sorts the history on this value.
     */
    private long time;
    private String imgHead;
    private int num;//播放次数
    private String path;//本地文件路径，没有时为 null
    private String imgAlbumUrl;
    private String size;

    /**
     * For callers without a size; size is stored as null.
     */
    public PlayedHistory(String songId, String songName, String singerName, String musicType,
                         long time, String imgHead, int num, String path, String imgAlbumUrl) {
        this(songId, songName, singerName, musicType, time, imgHead, num, path, imgAlbumUrl, null);
    }

    public PlayedHistory(String songId, String songName, String singerName, String musicType,
                         long time, String imgHead, int num, String path, String imgAlbumUrl,
                         String size) {
        this.songId = songId;
        this.songName = songName;
        this.singerName = singerName;
        this.musicType = musicType;
        this.time = time;
        this.imgHead = imgHead;
        this.num = num;
        this.path = path;
        this.imgAlbumUrl = imgAlbumUrl;
        this.size = size;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getMusicType() {
        return musicType;
    }

    public long getTime() {
        return time;
    }

    public String getImgHead() {
        return imgHead;
    }

    public int getNum() {
        return num;
    }

    public String getPath() {
        return path;
    }

    public String getImgAlbumUrl() {
        return imgAlbumUrl;
    }

    public String getSize() {
        return size;
    }
}

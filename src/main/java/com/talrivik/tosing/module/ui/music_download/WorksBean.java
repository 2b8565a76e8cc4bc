/*
 * Serializable record of one downloaded work. WorksManager.read builds it from a table row, and
 * insertWork reads its package-private fields to write a row. Only some fields have getters;
 * ycVipId, kind and the four counters can be read only from inside the package.
 */
package com.talrivik.tosing.module.ui.music_download;

import java.io.Serializable;

/**
 * 下载到本地的别人的作品（WorksManager 表中的一行），文件在 MyFileUtil.DIR_WORK/&lt;workId&gt;.mp3|.mp4。
 */
public class WorksBean implements Serializable {

    String workId;//作品 id（ycId）
    String ycVipId;//作者 id
    String imgAlbumUrl;
    String musicType;//audio 或 video
    /**
     * The counts are stored exactly as the bean was built; WorksManager writes them to INTEGER
     * columns that default to 0.
     */
    int listenNum;
    int flowerNum;
    int commentNum;
    int transNum;
    String songName;
    String kind;//来源，例如 "collection"
    String other;//mvType：1 KTV，2 MV，3 DIY，4 MP3
    String songId;
    String songType;
    String skipPrelude;//前奏时长（毫秒）

    /**
     * The argument order matches the call in WorksManager.read, so a new field has to be added in
     * the same position in both places.
     */
    public WorksBean(String workId, String ycVipId, String imgAlbumUrl, String musicType,
                     int listenNum, int flowerNum, int commentNum, int transNum, String songName,
                     String kind, String other, String songId, String songType,
                     String skipPrelude) {
        this.workId = workId;
        this.ycVipId = ycVipId;
        this.imgAlbumUrl = imgAlbumUrl;
        this.musicType = musicType;
        this.listenNum = listenNum;
        this.flowerNum = flowerNum;
        this.commentNum = commentNum;
        this.transNum = transNum;
        this.songName = songName;
        this.kind = kind;
        this.other = other;
        this.songId = songId;
        this.songType = songType;
        this.skipPrelude = skipPrelude;
    }

    public String getWorkId() {
        return workId;
    }

    public String getImgAlbumUrl() {
        return imgAlbumUrl;
    }

    public String getMusicType() {
        return musicType;
    }

    public String getSongName() {
        return songName;
    }

    public String getOther() {
        return other;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongType() {
        return songType;
    }

    public String getSkipPrelude() {
        return skipPrelude;
    }
}

/*
 * Plain serializable record of one downloaded-song row, passed between screens. All three public
 * constructors delegate to the thirteen-argument one: the shorter forms pass null for size, and
 * the eight-argument form also passes null for all four file paths. The fields are
 * package-private, so classes in this package can set them directly; this is how isAllDownload
 * gets a value, because no constructor sets it.
 */
package com.talrivik.tosing.module.ui.music_download;

import java.io.Serializable;

/**
 * 已下载歌曲表中的一行（DownloadManager / Mp3Manager），也作为 "songDetail" 附加数据在界面间传递。
 * 四个文件路径在对应文件下载完成后才写入；isAllDownload 为 2 表示四个文件都已下载完成。
 */
public class SongDetail implements Serializable {

    String songId;
    String songName;
    String singerName;
    String type;//audio 或 video
    int num;//播放次数
    String lrcPath;
    String krcPath;
    String oriPath;//原唱
    String accPath;//伴奏
    String imgAlbumUrl;//专辑封面
    String imgHead;//歌手头像
    String qzTime;//前奏时长（毫秒）
    /**
     * Stored as text, like qzTime; the twelve- and eight-argument constructors leave it null.
     */
    String size;
    /**
     * Every public constructor leaves this at 0; only a direct write to the field from inside the
     * package changes it.
     */
    int isAllDownload;

    /**
     * 空对象：数据库里没有这首歌时返回，所有字段为 null。
     */
    SongDetail() {
    }

    public SongDetail(String songId, String songName, String singerName, String type, int num,
                      String lrcPath, String krcPath, String oriPath, String accPath,
                      String imgAlbumUrl, String imgHead, String qzTime, String size) {
        this.songId = songId;
        this.songName = songName;
        this.singerName = singerName;
        this.type = type;
        this.num = num;
        this.lrcPath = lrcPath;
        this.krcPath = krcPath;
        this.oriPath = oriPath;
        this.accPath = accPath;
        this.imgAlbumUrl = imgAlbumUrl;
        this.imgHead = imgHead;
        this.qzTime = qzTime;
        this.size = size;
    }

    public SongDetail(String songId, String songName, String singerName, String type, int num,
                      String lrcPath, String krcPath, String oriPath, String accPath,
                      String imgAlbumUrl, String imgHead, String qzTime) {
        // Same as the full constructor, with size passed as null.
        this(songId, songName, singerName, type, num, lrcPath, krcPath, oriPath, accPath,
                imgAlbumUrl, imgHead, qzTime, null);
    }

    /**
     * 不含文件路径的歌曲信息，用于直接去录歌的界面。
     */
    public SongDetail(String songId, String songName, String singerName, String type, int num,
                      String qzTime, String imgAlbumUrl, String imgHead) {
        // The argument order differs from the other constructors: qzTime comes before imgAlbumUrl
        // and imgHead here and is moved back to its usual slot when delegating.
        this(songId, songName, singerName, type, num, null, null, null, null,
                imgAlbumUrl, imgHead, qzTime, null);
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

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getLrcPath() {
        return lrcPath;
    }

    public String getKrcPath() {
        return krcPath;
    }

    public String getOriPath() {
        return oriPath;
    }

    public String getAccPath() {
        return accPath;
    }

    public String getImgAlbumUrl() {
        return imgAlbumUrl;
    }

    public String getImgHead() {
        return imgHead;
    }

    public String getQzTime() {
        return qzTime;
    }

    public String getSize() {
        return size;
    }

    public int getIsAllDownload() {
        return isAllDownload;
    }
}

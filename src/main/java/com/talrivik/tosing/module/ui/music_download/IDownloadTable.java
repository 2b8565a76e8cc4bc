/*
 * Shared constants for the downloaded-song store: a database and table name pair for each manager,
 * plus the column names both tables use, so the two managers can run the same queries against
 * different files.
 */
package com.talrivik.tosing.module.ui.music_download;

/**
 * 已下载歌曲表（DownloadManager、Mp3Manager）的表名和列名。
 * 文件路径列和 isAllDownload 的列名也是调用方传给 updateSong 的字符串。
 */
public interface IDownloadTable {

    String DOWNLOAD_DB_NAME = "download.db";
    String DOWNLOAD_TABLE = "download_song";
    String MP3_DB_NAME = "teach_mp3.db";
    String MP3_TABLE = "mp3_song";

    /**
     * Every read and update uses these names, so renaming a column constant changes the column the
     * code expects in the stored table.
     */
    String DOWNLOAD_SONG_ID = "songId";
    String DOWNLOAD_SONG_NAME = "songName";
    String DOWNLOAD_SINGER_NAME = "singerName";
    String DOWNLOAD_MUSIC_TYPE = "musicType";
    String DOWNLOAD_PLAYED_NUM = "playedNum";
    String DOWNLOAD_LRC_PATH = "lrcPath";
    String DOWNLOAD_KRC_PATH = "krcPath";
    String DOWNLOAD_ORI_PATH = "oriPath";
    String DOWNLOAD_ACC_PATH = "accPath";
    String DOWNLOAD_IMG_COVER = "imgCover";
    String DOWNLOAD_IMG_HEAD = "imgHead";
    String DOWNLOAD_QZ_TIME = "qzTime";
    String DOWNLOAD_SIZE = "size";
    /**
     * 2 = 四个文件全部下载完成
     */
    String DOWNLOAD_IS_ALL = "isAllDownload";
}

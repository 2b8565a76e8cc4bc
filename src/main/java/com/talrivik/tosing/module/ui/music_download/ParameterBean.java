/*
 * Serializable download request holding a song id, a type and a row position, with optional
 * display data; each constructor adds fields to the one it chains to.
 */
package com.talrivik.tosing.module.ui.music_download;

import java.io.Serializable;

/**
 * 交给 DownloadAllService 的下载任务（附加数据 "parameterBean"）。
 * position 是发起下载的列表中的行号，会随进度广播原样带回。
 */
public class ParameterBean implements Serializable {

    private String songId;
    private String musciType;//audio 或 video
    private String songName;
    private String singerName;
    private String imgCover;
    private int position;

    public ParameterBean(String songId, String musciType, int position) {
        this.songId = songId;
        this.musciType = musciType;
        this.position = position;
    }

    public ParameterBean(String songId, String musciType, String songName, String singerName,
                         int position) {
        // The six-argument form calls this one, and this one calls the three-argument form, so any
        // field a caller does not pass stays null.
        this(songId, musciType, position);
        this.songName = songName;
        this.singerName = singerName;
    }

    public ParameterBean(String songId, String musciType, String songName, String singerName,
                         String imgCover, int position) {
        this(songId, musciType, songName, singerName, position);
        this.imgCover = imgCover;
    }

    public String getSongId() {
        return songId;
    }

    public String getMusciType() {
        return musciType;
    }

    public String getSongName() {
        return songName;
    }

    /**
     * songName, singerName and imgCover have setters and can be filled in after construction;
     * songId, the type and position are fixed once the object is built.
     */
    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getImgCover() {
        return imgCover;
    }

    public void setImgCover(String imgCover) {
        this.imgCover = imgCover;
    }

    public int getPosition() {
        return position;
    }
}

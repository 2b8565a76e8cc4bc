package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;

/**
 * A song with the addresses of its files, the "data" of the song request.
 * type "audio" or "video"; num the play count; ycUrl the original, bzUrl the accompaniment, gcUrl the .lrc
 * lyric, toneUrl the .krc (word-timed) lyric; qztime the prelude length in ms as text; size the size in MB.
 */
public class SongBean {
    private String type;
    private String name;
    private String singerName;
    private String imgHead;
    private String imgAlbumUrl;
    private int num;
    private String ycUrl;
    private String bzUrl;
    private String gcUrl;
    private String toneUrl;
    private String qztime;
    private String size;

    public static SongBean objectFromData(String str) {
        return new Gson().fromJson(str, SongBean.class);
    }

    public String getType() {
        return type;
    }

    public String getname() {
        return name;
    }

    public String getsingerName() {
        return singerName;
    }

    public String getimgHead() {
        return imgHead;
    }

    public String getimgAlbumUrl() {
        return imgAlbumUrl;
    }

    public int getnum() {
        return num;
    }

    public String getYcUrl() {
        return ycUrl;
    }

    public String getBzUrl() {
        return bzUrl;
    }

    public String getGcUrl() {
        return gcUrl;
    }

    public String getToneUrl() {
        return toneUrl;
    }

    public String getQztime() {
        return qztime;
    }

    public String getSize() {
        return size;
    }
}

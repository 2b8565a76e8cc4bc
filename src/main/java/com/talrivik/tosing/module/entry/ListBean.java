package com.talrivik.tosing.module.entry;

/**
 * A song row of a local list: type "audio" or "video"; num the play count.
 */
public class ListBean {
    private String type;
    private String name;
    private String singerName;
    private String imgAlbumUrl;
    private int num;

    public String getType() {
        return type;
    }

    public String getname() {
        return name;
    }

    public String getsingerName() {
        return singerName;
    }

    public String getimgAlbumUrl() {
        return imgAlbumUrl;
    }

    public int getnum() {
        return num;
    }
}

/*
 * Read-only data holder for one work, with an id, a name, a type, an album image URL and four
 * integer counters; there are getters and no setters, so the fields are filled by reflection such
 * as Gson.
 */
package com.talrivik.tosing.module.entry;

/**
 * A work row: type "audio" or "video".
 */
public class WorkInfo {
    private String id;
    private String name;
    private String type;
    private String imgAlbumUrl;
    private int bfnum;
    private int xhnum;
    private int plnum;
    private int zfnum;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImgAlbumUrl() {
        return imgAlbumUrl;
    }

    public int getBfnum() {
        return bfnum;
    }

    public int getXhnum() {
        return xhnum;
    }

    public int getPlnum() {
        return plnum;
    }

    public int getZfnum() {
        return zfnum;
    }
}

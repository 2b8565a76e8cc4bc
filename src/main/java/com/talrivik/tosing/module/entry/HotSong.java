/*
 * Describes a song row that can be parsed in bulk from a JSON array and passed around as a
 * Serializable. arrayHotSongFromData builds the whole list in one Gson call. Setters let a caller
 * build or change a song by hand, but num is filled only by parsing, since it has no setter.
 */
package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A song in a song list (hot songs, recommendations, downloads). Passed to the player in Intents.
 * type "audio" or "video"; size in MB; num the play count.
 */
public class HotSong implements Serializable {
    /**
     * Fixed so that a serialized HotSong keeps reading back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String name;
    private String singerName;
    private String size;
    private String imgAlbumUrl;
    private String imgHead;
    private int num;

    public static List<HotSong> arrayHotSongFromData(String str) {
        // An anonymous TypeToken subclass keeps the ArrayList<HotSong> element type that erasure
        // would drop, so Gson builds HotSong objects rather than maps.
        Type listType = new TypeToken<ArrayList<HotSong>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getImgAlbumUrl() {
        return imgAlbumUrl;
    }

    public void setImgAlbumUrl(String imgAlbumUrl) {
        this.imgAlbumUrl = imgAlbumUrl;
    }

    public String getImgHead() {
        return imgHead;
    }

    public void setImgHead(String imgHead) {
        this.imgHead = imgHead;
    }

    public int getNum() {
        return num;
    }
}

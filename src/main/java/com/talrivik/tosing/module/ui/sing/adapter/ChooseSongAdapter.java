/*
 * Shows the song-request screen's hot songs by handing the list and context straight to
 * HotSongAdapter, so rows, click tags and download updates behave exactly as there.
 */
package com.talrivik.tosing.module.ui.sing.adapter;

import android.content.Context;

import com.talrivik.tosing.module.entry.HotSong;

import java.util.List;

/**
 * 点歌台（ChooseActivity）的热门歌曲列表。和唱歌首页的热门歌曲列表是同一种行：
 * 右边的下载状态按钮、点击回调的 tag 与各个下载状态方法都相同，所以直接沿用 HotSongAdapter。
 */
public class ChooseSongAdapter extends HotSongAdapter {

    public ChooseSongAdapter(List<HotSong> beanList, Context context) {
        super(beanList, context);
    }
}

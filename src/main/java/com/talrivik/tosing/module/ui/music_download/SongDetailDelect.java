/*
 * Mutable pair of a SongDetail and its checked state, used for multi-select deletion; isselect
 * starts false, so every row begins unchecked.
 */
package com.talrivik.tosing.module.ui.music_download;

/**
 * 批量删除已下载歌曲时的一行：歌曲和它是否被勾选。
 */
public class SongDetailDelect {

    private SongDetail mListBean;
    private boolean isselect;

    public SongDetail getmListBean() {
        return mListBean;
    }

    public void setmListBean(SongDetail mListBean) {
        this.mListBean = mListBean;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}

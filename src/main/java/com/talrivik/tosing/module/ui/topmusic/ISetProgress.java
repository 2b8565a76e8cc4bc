package com.talrivik.tosing.module.ui.topmusic;

/**
 * 下载/上传进度回调，由 MusicReceiver 与 UploadReceiver 把广播转交给界面。
 * position 是发起下载的列表里的行号，songId 与 musicType 标识歌曲（上传时 songId 为作品 id）。
 */
public interface ISetProgress {

    /**
     * 进行中，percent 为 0-100
     */
    void setDownloadProgress(int position, int percent, String songId, String musicType);

    /**
     * 已完成
     */
    void setFinishImg(int position, String songId, String musicType);

    /**
     * 失败或被停止
     */
    void setOnException(int position, String songId, String musicType);
}

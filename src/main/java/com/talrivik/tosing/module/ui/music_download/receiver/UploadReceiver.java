/*
 * Same dispatch as MusicReceiver, but the constructor swaps in the upload action names, so upload
 * broadcasts reach the same ISetProgress calls.
 */
package com.talrivik.tosing.module.ui.music_download.receiver;

/**
 * 接收 UploadWorkService 的上传广播（ACTION_UPLOADING / ACTION_UPLOAD_FINISH /
 * ACTION_UPLAOD_EXCEPTION），附加数据与下载广播相同："percent"、"songId"（作品 id）、
 * "musicType"、"position"。
 */
public class UploadReceiver extends MusicReceiver {

    public UploadReceiver() {
        actions = new String[]{"ACTION_UPLOADING", "ACTION_UPLOAD_FINISH", "ACTION_UPLAOD_EXCEPTION"};
    }
}

package com.talrivik.tosing.module.ui.music_download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrivik.tosing.module.ui.topmusic.ISetProgress;

/**
 * 接收 UploadWorkService 的上传广播（ACTION_UPLOADING / ACTION_UPLOAD_FINISH /
 * ACTION_UPLAOD_EXCEPTION），附加数据与下载广播相同："percent"、"songId"（作品 id）、
 * "musicType"、"position"。
 */
public class UploadReceiver extends BroadcastReceiver {

    private ISetProgress iSetProgress;

    public void setiSetProgress(ISetProgress iSetProgress) {
        this.iSetProgress = iSetProgress;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (iSetProgress == null || action == null) {
            return;
        }
        int percent = intent.getIntExtra("percent", 0);
        String songId = intent.getStringExtra("songId");
        String musicType = intent.getStringExtra("musicType");
        int position = intent.getIntExtra("position", -1);
        switch (action) {
            case "ACTION_UPLOADING":
                iSetProgress.setDownloadProgress(position, percent, songId, musicType);
                break;
            case "ACTION_UPLOAD_FINISH":
                iSetProgress.setFinishImg(position, songId, musicType);
                break;
            case "ACTION_UPLAOD_EXCEPTION":
                iSetProgress.setOnException(position, songId, musicType);
                break;
            default:
                break;
        }
    }
}

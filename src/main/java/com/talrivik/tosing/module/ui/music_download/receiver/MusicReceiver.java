/*
 * Broadcast receiver that turns one of three actions into a call on the registered ISetProgress;
 * the action names live in a field that a subclass can replace.
 */
package com.talrivik.tosing.module.ui.music_download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrivik.tosing.module.ui.topmusic.ISetProgress;

/**
 * 接收 DownloadAllService 的下载广播（ACTION_DOWNLOADING / ACTION_FINISH / ACTION_EXCEPTION），
 * 连同附加数据 "percent"、"songId"、"musicType"、"position" 交给注册它的界面。
 * UploadReceiver 换成上传的三个广播名。
 */
public class MusicReceiver extends BroadcastReceiver {

    private ISetProgress iSetProgress;
    // 进度、完成、出错
    String[] actions = {"ACTION_DOWNLOADING", "ACTION_FINISH", "ACTION_EXCEPTION"};

    public void setiSetProgress(ISetProgress iSetProgress) {
        this.iSetProgress = iSetProgress;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Events are dropped until setiSetProgress has been called.
        if (iSetProgress == null || action == null) {
            return;
        }
        int percent = intent.getIntExtra("percent", 0);
        String songId = intent.getStringExtra("songId");
        String musicType = intent.getStringExtra("musicType");
        // Position defaults to -1 when the extra is missing, which is not a valid row index.
        int position = intent.getIntExtra("position", -1);
        // The index in actions decides the meaning: 0 is progress, 1 is finished and 2 is failed;
        // any other action is ignored.
        if (action.equals(actions[0])) {
            iSetProgress.setDownloadProgress(position, percent, songId, musicType);
        } else if (action.equals(actions[1])) {
            iSetProgress.setFinishImg(position, songId, musicType);
        } else if (action.equals(actions[2])) {
            iSetProgress.setOnException(position, songId, musicType);
        }
    }
}

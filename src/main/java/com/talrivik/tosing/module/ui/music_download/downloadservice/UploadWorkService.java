/*
 * Serial upload queue. onStartCommand appends a work to the static waiting list; startNext moves
 * the head into current and calls upload; each outcome ends in endUpload, which records the result
 * and calls startNext again. When the list is empty, the service stops itself. Network callbacks
 * arrive on okhttp threads and are posted to a main-looper Handler, so current, the status writes
 * and the broadcasts are handled on the main thread. waitingList is static and locked on itself
 * because other classes can call removeWaitingDownload.
 */
package com.talrivik.tosing.module.ui.music_download.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.db.ComposeManager;
import com.talrivik.tosing.module.db.LocalCompose;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.UploadWork;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 依次上传本地作品。用 startService 启动：action "UPLOAD_START"，附加数据 "UploadWork"（UploadWork）。
 * 作品经 LocalMusicNet.api_UploadSucceed 发到服务器，作品表的 isUpload 随之改为
 * "2"（排队/上传中）、"1"（成功）或 "3"（失败）。
 * 广播 ACTION_UPLOADING（开始，percent 0）、ACTION_UPLOAD_FINISH（percent 100）、
 * ACTION_UPLAOD_EXCEPTION（失败或被停止），附加数据 "percent"、"songId"（作品 id）、
 * "musicType"（audio/video）、"position"（UploadWork 里的行号）。
 * 正在上传的作品由 BaseApplication.isUploadStop 停止：请求发出后不能撤回，回复到达时按停止处理。
 * 上传成功后服务器给的作品 id 由 getWorksId 取得。
 */
public class UploadWorkService extends Service {

    /**
     * 等待上传的作品，不含正在上传的那个
     */
    private static final List<UploadWork> waitingList = new ArrayList<>();

    /**
     * 本地作品 id → 服务器上的作品 id（上传成功的作品）
     */
    private static final Map<String, String> worksIds = new HashMap<>();

    /**
     * Null means idle. startNext sets it and endUpload clears it before taking the next work, so
     * only one upload runs at a time.
     */
    private UploadWork current;//正在上传的作品
    private ComposeManager dao;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dao = ComposeManager.getComposeManager(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "UPLOAD_START".equals(intent.getAction())) {
            UploadWork work = (UploadWork) intent.getSerializableExtra("UploadWork");
            // A work is ignored if it has no composeId or is already waiting or uploading, so a
            // repeated request neither queues it twice nor resets its status.
            if (work != null && work.getComposeId() != null && !isQueued(work.getComposeId())) {
                waitingList.add(work);
                dao.updateCompose(work.getComposeId(), "isUpload", "2");
                // The queue is started only when the service is idle; otherwise the running work's
                // endUpload will reach this entry later.
                if (current == null) {
                    startNext();
                }
            }
        }
        // The Service default is START_STICKY on modern targets, so a restart can deliver a null
        // intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 把还没开始上传的作品从队列中拿掉
     */
    public static void removeWaitingDownload(String composeId) {
        // Locks the same list as startNext and isQueued, and stops at the first match because
        // onStartCommand never queues a duplicate id. The work's isUpload value is not changed
        // here.
        synchronized (waitingList) {
            for (int i = 0; i < waitingList.size(); i++) {
                if (waitingList.get(i).getComposeId().equals(composeId)) {
                    waitingList.remove(i);
                    break;
                }
            }
        }
    }

    public static String getWorksId(String composeId) {
        // Returns null until that work's upload has succeeded in this process; the map is static
        // and nothing here clears it.
        return worksIds.get(composeId);
    }

    private boolean isQueued(String composeId) {
        // The running work has already been removed from waitingList, so it has to be checked
        // separately.
        if (current != null && composeId.equals(current.getComposeId())) {
            return true;
        }
        synchronized (waitingList) {
            for (UploadWork w : waitingList) {
                if (composeId.equals(w.getComposeId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startNext() {
        synchronized (waitingList) {
            // The head is taken under the lock so a concurrent removeWaitingDownload cannot shift
            // the list during the remove.
            current = waitingList.isEmpty() ? null : waitingList.remove(0);
        }
        if (current == null) {
            stopSelf();
            return;
        }
        // Clears any stop flag left over, so a stop meant for an earlier work is not applied to
        // this one.
        BaseApplication.isUploadStop = false;
        upload(current);
    }

    private void upload(final UploadWork work) {
        sendBroad("ACTION_UPLOADING", 0, work);
        LocalCompose compose = work.getLocalCompose();
        User user = BaseApplication.getUser_2();
        File file = compose == null || compose.getCompose_file() == null ? null
                : new File(compose.getCompose_file());
        // The upload fails at once if nobody is logged in, if there is no file path, or if the
        // file is gone and there is no reserveUrl; a missing file is allowed when a reserveUrl
        // exists.
        if (user == null || file == null || (work.getReserveUrl() == null && !file.exists())) {
            LogUtils.w("TAG", "无法上传作品：" + work.getComposeId());
            endUpload(work, false);
            return;
        }
        // 文件已在服务器上（有 reserveUrl）时只发作品信息
        boolean sendFile = work.getReserveUrl() == null;
        // Size is sent in megabytes with two decimals, for example 3,145,728 / 1,048,576 gives
        // "3.00"; file.length() is 0 for a missing file, which gives "0.00" on the reserveUrl
        // path.
        LocalMusicNet.api_UploadSucceed(this, user.getId(), compose.getCompose_name(),
                compose.getCompose_remark(), musicType(compose), compose.getSongId(), null, null,
                work.getReserveUrl(), sendFile ? file.getName() : null, sendFile ? file : null,
                compose.getCompose_begin(), mvType(compose),
                String.format(Locale.US, "%.2f", file.length() / 1048576.0),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                endUpload(work, false);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String allData = response.body().string();
                        final boolean ok = JsonParserFirst.getRetCode(allData) == 0;
                        final String worksId = JsonParserFirst.getRetMsgByKey(allData, "id");
                        LogUtils.w("TAG", "上传作品返回：" + allData);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    // The server id is kept whenever the server accepts the
                                    // upload, even if the user stopped it meanwhile.
                                    worksIds.put(work.getComposeId(), worksId);
                                }
                                endUpload(work, ok);
                            }
                        });
                    }
                });
    }

    /**
     * 一个作品结束：记下结果、发广播，再上传下一个
     */
    private void endUpload(UploadWork work, boolean ok) {
        // This is checked first, so a stopped upload is reported as an exception even if the
        // server accepted it, and isUpload is not written.
        if (BaseApplication.isUploadStop) {
            // 手动停止：isUpload 已由界面改回 "0"
            BaseApplication.isUploadStop = false;
            sendBroad("ACTION_UPLAOD_EXCEPTION", 0, work);
        } else if (ok) {
            dao.updateCompose(work.getComposeId(), "isUpload", "1");
            sendBroad("ACTION_UPLOAD_FINISH", 100, work);
        } else {
            dao.updateCompose(work.getComposeId(), "isUpload", "3");
            sendBroad("ACTION_UPLAOD_EXCEPTION", 0, work);
        }
        current = null;
        startNext();
    }

    private static String musicType(LocalCompose compose) {
        // Compose type "0" means audio; any other value, including null, means video.
        return "0".equals(compose.getCompose_type()) ? "audio" : "video";
    }

    /**
     * 服务器的作品类型：录音 "0" 为 4（MP3），DIY "4" 为 3（DIY），其他录像为 1（KTV）
     */
    private static String mvType(LocalCompose compose) {
        if ("0".equals(compose.getCompose_type())) {
            return "4";
        } else if ("4".equals(compose.getCompose_type())) {
            return "3";
        }
        return "1";
    }

    private void sendBroad(String action, int percent, UploadWork work) {
        Intent intent = new Intent(action);
        intent.putExtra("percent", percent);
        intent.putExtra("songId", work.getComposeId());
        // The broadcast carries a null musicType when the work has no LocalCompose; upload also
        // fails immediately in that case.
        intent.putExtra("musicType", work.getLocalCompose() == null ? null
                : musicType(work.getLocalCompose()));
        intent.putExtra("position", work.getPosition());
        sendBroadcast(intent);
    }
}

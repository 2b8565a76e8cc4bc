// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): open()
// shows a plain board (a list dialog built in code) with the platforms of setDisplayList and the
// buttons of addButton, and hands the tapped entry to the ShareBoardlistener. share() sends
// nothing anywhere: it reports onError to the UMShareListener on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private final List<SnsPlatform> displayList = new ArrayList<SnsPlatform>();
    private final List<SnsPlatform> buttons = new ArrayList<SnsPlatform>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    // The share content is not kept: nothing is sent from here.

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        for (SHARE_MEDIA media : platforms) {
            displayList.add(media.toSnsPlatform());
        }
        return this;
    }

    /**
     * Adds a custom board button after the platforms. Its label is the string resource named
     * showWord if the app has one, else showWord itself; the icons are not shown on this board.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform button = new SnsPlatform();
        button.mShowWord = showWord;
        buttons.add(button);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void open() {
        final List<SnsPlatform> entries = new ArrayList<SnsPlatform>(displayList);
        entries.addAll(buttons);
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            SnsPlatform entry = entries.get(i);
            labels[i] = entry.mPlatform != null ? entry.mShowWord : label(entry.mShowWord);
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (boardListener != null) {
                            SnsPlatform entry = entries.get(which);
                            boardListener.onclick(entry, entry.mPlatform);
                        }
                    }
                })
                .show();
    }

    public void share() {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, new Throwable("sharing is not available here"));
            }
        });
    }

    private String label(String showWord) {
        int id = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
        return id != 0 ? activity.getString(id) : showWord;
    }
}

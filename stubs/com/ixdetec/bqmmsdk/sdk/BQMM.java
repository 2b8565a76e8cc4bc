// Stand-in for the BQMM emoji SDK (com.ixdetec.bqmmsdk, not served by any registry here): joins
// the edit view, the emoji panel and the send button. There is no emoji server, so the app keys
// are not used and no sticker packages are loaded: the panel offers unicode emoji, which are
// plain text in the edit view.
package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;
import android.view.View;

import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;

import java.util.ArrayList;
import java.util.List;

public class BQMM {

    private static BQMM instance;

    private BQMMEditView editView;
    private BQMMKeyboard keyboard;
    private BQMMSendButton sendButton;
    private IBQMMUnicodeEmojiProvider unicodeEmojiProvider;
    private IBqmmSendMessageListener sendMessageListener;

    private BQMM() {
    }

    public static synchronized BQMM getInstance() {
        if (instance == null) {
            instance = new BQMM();
        }
        return instance;
    }

    public void initConfig(Context context, String appId, String appSecret) {
    }

    public void setEditView(BQMMEditView editView) {
        this.editView = editView;
    }

    public void setKeyboard(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * Takes over the button's clicks: a click sends the edit view's text.
     */
    public void setSendButton(BQMMSendButton sendButton) {
        this.sendButton = sendButton;
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Sets how stickers are sized in the edit view; no stickers go into it here.
     */
    public void setBQMMEditType(boolean fitWidth) {
    }

    public void setUnicodeEmojiProvider(IBQMMUnicodeEmojiProvider provider) {
        this.unicodeEmojiProvider = provider;
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    /**
     * Fills the emoji panel, whose keys insert into the edit view.
     */
    public void load() {
        if (keyboard != null && editView != null) {
            keyboard.bind(editView, unicodeEmojiProvider);
        }
    }

    /**
     * Lets go of the screen's views.
     */
    public void destory() {
        if (sendButton != null) {
            sendButton.setOnClickListener(null);
        }
        editView = null;
        keyboard = null;
        sendButton = null;
        unicodeEmojiProvider = null;
        sendMessageListener = null;
    }

    /**
     * Hands non-blank text to the listener as a one-part message (the emoji in it are unicode
     * text, so it is not a mixed message), then clears the edit view.
     */
    private void send() {
        if (editView == null || sendMessageListener == null) {
            return;
        }
        String text = editView.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        List<Object> parts = new ArrayList<Object>();
        parts.add(text);
        sendMessageListener.onSendMixedMessage(parts, false);
        editView.setText("");
    }
}

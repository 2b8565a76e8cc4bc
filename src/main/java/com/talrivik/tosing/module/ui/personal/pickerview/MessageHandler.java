/*
 * Relays requests from the timer tasks to the thread whose Looper this handler uses: 1000 redraws
 * the LoopView, 2000 starts smoothScroll, and 3000 reports the selected item.
 */
package com.talrivik.tosing.module.ui.personal.pickerview;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理handler
 */
final class MessageHandler extends Handler {

	final LoopView loopView;

	MessageHandler(LoopView loopview) {
		this.loopView = loopview;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 1000) {
			this.loopView.invalidate();
		}
		if (msg.what == 2000) {
			LoopView.smoothScroll(loopView);
		} else if (msg.what == 3000) {
			this.loopView.onItemSelected();
		}
		super.handleMessage(msg);
	}
}

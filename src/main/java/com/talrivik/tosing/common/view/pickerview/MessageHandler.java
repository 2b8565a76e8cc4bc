/*
 * Maps message codes to LoopView calls on the handler's thread: 1000 redraws, 2000 ends a scroll
 * and 3000 reports the selection. Every message then also reaches the base handler.
 */
package com.talrivik.tosing.common.view.pickerview;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	MessageHandler(LoopView loopView) {
		this.loopView = loopView;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 1000)
			this.loopView.invalidate();
		if (msg.what == 2000)
			LoopView.onScrollFinished(this.loopView);
		else if (msg.what == 3000)
			this.loopView.onItemSelected();
		super.handleMessage(msg);
	}

	final LoopView loopView;
}

/*
 * Scrolls a LoopView to targetIndex at 10 pixels per run. The first run measures the distance from
 * the selected item. Later runs move by that step and shrink the distance until it is under one
 * pixel, then cancel the Timer and post code 2000.
 */
package com.talrivik.tosing.common.view.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
	MyTimerTask(LoopView loopView, int targetIndex, Timer timer) {
		this.loopView = loopView;
		this.targetIndex = targetIndex;
		this.timer = timer;
		// Marker meaning the first run hasn't happened yet; run() replaces it with the real
		// distance.
		this.remainingDistance = 2.147484E+09F;
		this.speed = 0.0F;
	}

	public final void run() {
		if (this.remainingDistance == 2.147484E+09F) {
			// Example: target 5, selected item 3 and item height 30 give a distance of 60. Speed
			// -1000 makes each step -10, so totalScrollY grows by 10 over six runs.
			this.remainingDistance = ((this.targetIndex - LoopView
					.getSelectItem(this.loopView)) * this.loopView.spacingMultiplier * this.loopView.textHeight);

			if (this.targetIndex > LoopView.getSelectItem(this.loopView)) {
				this.speed = -1000.0F;
			} else {
				this.speed = 1000.0F;
			}
		}
		if (Math.abs(this.remainingDistance) < 1.0F) {
			this.timer.cancel();
			this.loopView.handler.sendEmptyMessage(2000);
		} else {
			int i = (int) (10.0F * this.speed / 1000.0F);
			// the last step covers only what is left of the distance
			if (Math.abs(this.remainingDistance) < Math.abs(i)) {
				i = (int) -this.remainingDistance;
			}
			this.loopView.totalScrollY -= i;
			this.remainingDistance = (i + this.remainingDistance);
			this.loopView.handler.sendEmptyMessage(1000);
		}
	}

	float remainingDistance;
	final Timer timer;
	final LoopView loopView;
	final int targetIndex;
	float speed;
}

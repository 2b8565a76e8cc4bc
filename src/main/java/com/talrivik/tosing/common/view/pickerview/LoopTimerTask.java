/*
 * Plays out a fling on a LoopView. Each run shifts totalScrollY by a hundredth of the current
 * velocity, moves the velocity 20 closer to zero and posts code 1000 for a redraw. Once the
 * velocity is within 20 of zero, the run cancels the shared Timer and posts code 2000 instead.
 */
package com.talrivik.tosing.common.view.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
	LoopTimerTask(LoopView loopView, float flingVelocity, Timer timer) {
		this.loopView = loopView;
		this.flingVelocity = flingVelocity;
		this.timer = timer;
		// Marker meaning the first run hasn't happened yet; run() replaces it with the fling
		// velocity, clamped to ±2000.
		this.velocity = 2.147484E+09F;
	}

	public final void run() {
		if (this.velocity == 2.147484E+09F) {
			if (Math.abs(this.flingVelocity) > 2000.0F) {
				if (this.flingVelocity > 0.0F) {
					this.velocity = 2000.0F;
				} else {
					this.velocity = -2000.0F;
				}
			} else {
				this.velocity = this.flingVelocity;
			}
		}
		if ((Math.abs(this.velocity) >= 0.0F)
				&& (Math.abs(this.velocity) <= 20.0F)) {
			this.timer.cancel();
			this.loopView.handler.sendEmptyMessage(2000);
		}else {

		// Example: a fling of 3000 is clamped to 2000, so this step is 20 pixels and the next
		// velocity is 1980.
		int i = (int)(10.0F * this.velocity / 1000.0F);
		this.loopView.totalScrollY -= i;
		if (!this.loopView.isLoop) {
			if (this.loopView.totalScrollY <= (int) (-this.loopView.positon
					* (this.loopView.spacingMultiplier * this.loopView.textHeight))) {
				// At either end of a non-looping list, the scroll is pinned to that end and the
				// velocity is set to ±40. The decay below turns that into ±20, so the next run
				// stops.
				this.velocity = 40.0F;
				this.loopView.totalScrollY = (int) (-this.loopView.positon * (this.loopView.spacingMultiplier * this.loopView.textHeight));
			} else if (this.loopView.totalScrollY >= (int) ((this.loopView.arrayList
					.size() - 1 - this.loopView.positon) * (this.loopView.spacingMultiplier * this.loopView.textHeight))) {
				this.loopView.totalScrollY = (int) ((this.loopView.arrayList
						.size() - 1 - this.loopView.positon) * (this.loopView.spacingMultiplier * this.loopView.textHeight));
				this.velocity = -40.0F;
			}
		}
		if (this.velocity < 0.0F)
			this.velocity = (20.0F + this.velocity);
		else {
			this.velocity = (this.velocity - 20.0F);
		}
		this.loopView.handler.sendEmptyMessage(1000);
	}
	}

	final Timer timer;
	float velocity;
	final float flingVelocity;
	final LoopView loopView;
}

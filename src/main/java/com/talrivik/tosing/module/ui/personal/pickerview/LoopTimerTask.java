/*
 * Runs a decelerating fling for a LoopView from a Timer. Each run moves totalScrollY by a step
 * taken from the remaining velocity, then moves that velocity 20 closer to zero. It posts 1000 so
 * the view redraws on its handler's thread. Once the velocity is within 20, it cancels the timer
 * and posts 2000 to hand off to smoothScroll.
 */
package com.talrivik.tosing.module.ui.personal.pickerview;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器定时任务
 *
 */
final class LoopTimerTask extends TimerTask {
	final LoopView loopView;
	final float initialVelocity;
	final Timer timer;
	float remainingVelocity;

	LoopTimerTask(LoopView loopview, float initialVelocity, Timer timer) {
		this.loopView = loopview;
		this.initialVelocity = initialVelocity;
		this.timer = timer;
		// 未初始化标记，首次运行时取初速度
		this.remainingVelocity = 2.147484E+009f;
	}

	public final void run() {
		// The first run clamps the velocity to ±2000, so no step exceeds 20 px.
		if (remainingVelocity == 2.147484E+009f) {
			if (Math.abs(initialVelocity) > 2000F)
				if (initialVelocity > 0.0F) {
					this.remainingVelocity = 2000F;
				} else {
					this.remainingVelocity = -2000F;
				}
			else {
				this.remainingVelocity = initialVelocity;
			}
		}
		if (Math.abs(this.remainingVelocity) >= 0.0F
				&& Math.abs(this.remainingVelocity) <= 20F) {
			this.timer.cancel();
			this.loopView.handler.sendEmptyMessage(2000);
			return;
		}
		// The step is velocity*10/1000, truncated toward zero: 2000 gives 20 px and 1980 gives 19.
		// A positive velocity lowers totalScrollY.
		int i = (int) ((this.remainingVelocity * 10F) / 1000F);
		this.loopView.totalScrollY = this.loopView.totalScrollY - i;
		if (!this.loopView.isLoop) {
			// Without looping, reaching either end pins totalScrollY there and sets a reverse
			// speed of ±40. The decay below cuts that to ±20, so the next run stops.
			float itemHeight = this.loopView.lineSpacing * this.loopView.textHeight;
			if (this.loopView.totalScrollY <= (int) ((-this.loopView.positon)
					* itemHeight)) {
				this.remainingVelocity = 40F;
				this.loopView.totalScrollY = (int) ((-this.loopView.positon) * itemHeight);
			} else if (this.loopView.totalScrollY >= (int) ((this.loopView.arrayList
					.size() - 1 - this.loopView.positon) * itemHeight)) {
				this.loopView.totalScrollY = (int) ((this.loopView.arrayList
						.size() - 1 - this.loopView.positon) * itemHeight);
				this.remainingVelocity = -40F;
			}
		}
		if (this.remainingVelocity < 0.0F) {
			this.remainingVelocity = this.remainingVelocity + 20F;
		} else {
			this.remainingVelocity = this.remainingVelocity - 20F;
		}
		this.loopView.handler.sendEmptyMessage(1000);
	}
}

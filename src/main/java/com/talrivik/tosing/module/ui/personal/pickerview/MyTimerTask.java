/*
 * Scrolls a LoopView to targetIndex from a Timer in 10 px steps. It posts 1000 after each step to
 * redraw, and posts 2000 once less than 1 px remains.
 */
package com.talrivik.tosing.module.ui.personal.pickerview;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚动选择器所在计时器定时任务
 *
 */
final class MyTimerTask extends TimerTask {
    float scrollStep;
    final Timer timer;
    final int targetIndex;
    final LoopView loopView;
    float remainingDistance;

    MyTimerTask(LoopView loopview, int targetIndex, Timer timer) {
        this.loopView = loopview;
        this.targetIndex = targetIndex;
        this.timer = timer;
        // 未初始化标记，首次运行时计算距离
        this.remainingDistance = 2.147484E+009f;
        this.scrollStep = 0.0F;
    }

    public final void run() {
        if (this.remainingDistance == 2.147484E+009f) {
            // Distance is the item gap times the item height. Moving forward gives a positive
            // distance and a negative step, so totalScrollY grows while the distance shrinks.
            this.remainingDistance = (this.targetIndex - LoopView.getSelectItem(this.loopView)) * loopView.lineSpacing * loopView.textHeight;
            if (targetIndex > LoopView.getSelectItem(this.loopView)) {
                this.scrollStep = -1000F;
            } else {
                this.scrollStep = 1000F;
            }
        }
        // If targetIndex already equals the selected item, the distance is 0 and the first run
        // cancels at once.
        if (Math.abs(this.remainingDistance) < 1.0F) {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
            return;
        }
        int i = (int) ((this.scrollStep * 10F) / 1000F);
        // The last step shrinks to the remainder, so a distance of 25 px moves 10, 10, then 5.
        if (Math.abs(this.remainingDistance) < Math.abs(i)) {
            i = (int) -this.remainingDistance;// 这里保证最终位置一定是 整像素(-98 和 -98.1 是不一样的)
        }
        this.loopView.totalScrollY = this.loopView.totalScrollY - i;
        this.remainingDistance = this.remainingDistance + i;
        this.loopView.handler.sendEmptyMessage(1000);
    }
}

/*
 * One-method callback that receives the selected item's int index.
 */
package com.talrivik.tosing.module.ui.personal.pickerview;

/**
 * 滚动选择器滚动监听
 * 
 * LoopView的监听回调
 */

public interface LoopListener {
	void onItemSelect(int item);
}

/*
 * Callback contract with one method that receives the index of the selected item.
 */
package com.talrivik.tosing.common.view.pickerview;

public interface LoopListener {
	void onItemSelect(int index);
}

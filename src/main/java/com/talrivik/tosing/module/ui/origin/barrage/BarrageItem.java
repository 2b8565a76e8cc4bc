/*
 * Plain holder for one scrolling barrage entry, filled by BarrageView with its inflated views,
 * text, slide width, travel time and top offset before the slide starts.
 */
package com.talrivik.tosing.module.ui.origin.barrage;

import android.widget.LinearLayout;

import com.ixdetec.bqmmsdk.widget.BQMMMessageText;

public class BarrageItem {
	public int textColor; // 设置文本颜色
	public int textSize; // 设置文本大小
	public int textMeasuredWidth; // 测量文本长度
	public int moveSpeed; // 移动速度
	public int verticalPos; // 垂直摆放位置
	public String text; // 文本内容
	public String image;
	public BQMMMessageText textView; // TextView的引用
	public LinearLayout viewlayout; // 外层视图的引用
}

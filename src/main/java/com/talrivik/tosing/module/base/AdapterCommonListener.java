/*
 * One-method callback that receives a position and that position's data item.
 */
package com.talrivik.tosing.module.base;

/**
 * listView.GridView 普通适配器单击接口
 */

public interface AdapterCommonListener<T> {

    void click(int position, T data);
}

/*
 * One-method callback that receives a parent position, a child position and the data.
 */
package com.talrivik.tosing.module.base;

/**
 * listView.GridView 双层列表或者三层列表适配的弹框的接口
 */

public interface AdapterListListener<T> {

    void click(int parPosition, int position, T data);
}

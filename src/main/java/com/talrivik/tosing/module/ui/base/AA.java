package com.talrivik.tosing.module.ui.base;

/**
 * 不做任何处理的 放入了 音乐播放 快捷窗
 */
public class AA extends BaseMusicActivity {

}

package com.talrivik.tosing.module.ui.practicesinging;

/**
 * 录音棚保存页（SaveRecordActivity）的播放画面：与练歌的 PracticeMusicFragment 相同，
 * 提供 holder、surfaceView 和 imageView。
 */
public class SaveRecordFragment extends PracticeMusicFragment {
}

package com.talrivik.tosing.module.musicInfo;

/**
 * Marks a screen part that holds the lyric view of the player (FragmentKrc, FragmentLry).
 */
public interface IContain {
}

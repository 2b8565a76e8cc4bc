package com.talrivik.tosing.module.musicInfo;

/**
 * Marks a screen part that keeps a lyric state for its lyric view (0 no lyric, 1 lyric shown).
 */
public interface ILrcStateContain {
}

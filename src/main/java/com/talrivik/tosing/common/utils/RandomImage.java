package com.talrivik.tosing.common.utils;

import com.talrivik.tosing.R;

/**
 * 音频作品播放时轮换的背景图
 */
public class RandomImage {

    private static final int[] IMAGES = {
            R.drawable.utils_random_bg_0, R.drawable.utils_random_bg_1, R.drawable.utils_random_bg_2,
            R.drawable.utils_random_bg_3, R.drawable.utils_random_bg_4, R.drawable.utils_random_bg_5,
            R.drawable.utils_random_bg_6, R.drawable.utils_random_bg_7, R.drawable.utils_random_bg_8,
            R.drawable.utils_random_bg_9};

    /**
     * The background for i (0 to 9; callers pass the last digit of an id or a counter mod 10).
     * Other values wrap round onto the ten images.
     */
    public static int getImageid(int i) {
        return IMAGES[Math.abs(i % IMAGES.length)];
    }
}

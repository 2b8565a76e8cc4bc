package com.talrivik.tosing.common.utils;

import android.widget.TextView;

/**
 * 播放、鲜花、评论、转发数的显示
 */
public class SongDataNumb {

    /**
     * Counts under 10000 show in full. Larger counts show tens of thousands with one truncated
     * decimal: 123456 shows "12.3万", 19999 shows "1.9万".
     */
    public static void shownum2view(int num, TextView view) {
        if (num < 10000) {
            view.setText("" + num);
        } else {
            int wan = num / 10000;
            int qian = (num / 1000) % 10;
            view.setText(wan + "." + qian + "万");
        }
    }
}

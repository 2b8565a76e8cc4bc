package com.talrivik.tosing.module.musicInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间格式转换
 */
public class TimeUtil {

    private static final Pattern LRC_TIME = Pattern.compile("(\\d+):(\\d{1,2})(?:[.:](\\d+))?");

    /**
     * Milliseconds as "mm:ss", e.g. 83500 gives "01:23". Minutes go past 59 ("75:00"); a negative
     * time shows as "00:00".
     */
    public static String mill2mmss(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * An lrc time tag without its brackets, "mm:ss.xx", in milliseconds: "01:02.50" gives 62500.
     * The fraction is a decimal fraction of a second with any number of digits (".5", ".50",
     * ".500"); it may also follow a colon ("01:02:50") or be missing ("01:02"). A text that is no
     * time tag throws NumberFormatException.
     */
    public static int getLrcMillTime(String time) {
        Matcher m = LRC_TIME.matcher(time.trim());
        if (!m.matches()) {
            throw new NumberFormatException("not an lrc time: " + time);
        }
        int minutes = Integer.parseInt(m.group(1));
        int seconds = Integer.parseInt(m.group(2));
        int millis = 0;
        String fraction = m.group(3);
        if (fraction != null) {
            // ".5" -> 500, ".50" -> 500, ".505" -> 505
            millis = (int) Math.round(Double.parseDouble("0." + fraction) * 1000);
        }
        return (minutes * 60 + seconds) * 1000 + millis;
    }
}

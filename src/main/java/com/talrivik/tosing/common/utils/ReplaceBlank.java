package com.talrivik.tosing.common.utils;

/**
 * 去掉空白字符
 */
public class ReplaceBlank {

    /**
     * Removes every whitespace character (spaces, tabs, line breaks), e.g. " a b\n" gives "ab".
     * Null gives "".
     */
    public static String replaceBlankAll(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("\\s", "");
    }
}

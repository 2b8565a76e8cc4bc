/*
 * Holds one emoji message in ten final fields that are set once by the constructor, so the
 * reference fields can never be pointed at other objects afterwards.
 */
package com.talrivik.tosing.module.ui.origin.bqmm;

import org.json.JSONArray;

import java.util.Date;

/**
 * 表情消息：一条由表情 SDK 发出的消息（单个大表情或图文混排），msgCodes 是 BQMMMessageHelper 生成的消息数据。
 */
public class BqMessage {
    /**
     * 1 单个大表情，2 图文混排
     */
    private final int type;
    private final int status;
    private final String fromName;
    private final String fromAvatar;
    private final String toName;
    private final String toAvatar;
    /**
     * Stored as given, not copied, so later changes the caller makes to this array show through
     * here.
     */
    private final JSONArray msgCodes;
    private final boolean isSend;
    private final boolean isRead;
    /**
     * Stored as given, not copied, so later changes the caller makes to this mutable Date show
     * through here.
     */
    private final Date time;

    public BqMessage(int type, int status, String fromName, String fromAvatar, String toName, String toAvatar,
                     JSONArray msgCodes, boolean isSend, boolean isRead, Date time) {
        this.type = type;
        this.status = status;
        this.fromName = fromName;
        this.fromAvatar = fromAvatar;
        this.toName = toName;
        this.toAvatar = toAvatar;
        this.msgCodes = msgCodes;
        this.isSend = isSend;
        this.isRead = isRead;
        this.time = time;
    }
}

package com.talrivik.tosing.module.entry;

/**
 * An SMS code sent to phone, read by LoginJsonParser from the keys phone, id, invalidTime, crtTime, code.
 * crtTime the seconds to wait before asking again.
 */
public class SmsCode {
    private String phone;
    private String uid;
    private String invalidTime;
    private String crtTime;
    private String code;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getCrtTime() {
        return crtTime;
    }

    public void setCrtTime(String crtTime) {
        this.crtTime = crtTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

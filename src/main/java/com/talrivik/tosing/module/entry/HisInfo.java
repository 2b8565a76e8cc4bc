package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;

/**
 * Another user's home page as the user sees him.
 * dxId is empty when the user does not follow him; bzname the remark name the user gave him;
 * unlook "0" when the user does not look at his works, unhelook "0" when he may not look at the user's;
 * black "0" when the user blacklisted him; hisBlack "1" when he has not blacklisted the user;
 * gznum/fsnum his follows and fans; todayFkNum/allFkNum visitors today and in all, fkBfb the share of
 * users he beats.
 */
public class HisInfo {
    private String name;
    private String imgHead;
    private String level;
    private String levelImg;
    private String levelName;
    private String sex;
    private String remark;
    private String homeImgUrl;
    private String dxId;
    private String bzname;
    private String unlook;
    private String unhelook;
    private String black;
    private String hisBlack;
    private int gznum;
    private int fsnum;
    private String todayFkNum;
    private String allFkNum;
    private String fkBfb;

    public static HisInfo objectFromData(String str) {
        return new Gson().fromJson(str, HisInfo.class);
    }

    public String getName() {
        return name;
    }

    public String getImgHead() {
        return imgHead;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getSex() {
        return sex;
    }

    public String getRemark() {
        return remark;
    }

    public String getHomeImgUrl() {
        return homeImgUrl;
    }

    public String getDxId() {
        return dxId;
    }

    public String getBzname() {
        return bzname;
    }

    public String getUnlook() {
        return unlook;
    }

    public String getUnhelook() {
        return unhelook;
    }

    public String getBlack() {
        return black;
    }

    public String getHisBlack() {
        return hisBlack;
    }

    public int getGznum() {
        return gznum;
    }

    public int getFsnum() {
        return fsnum;
    }

    public String getTodayFkNum() {
        return todayFkNum;
    }

    public String getAllFkNum() {
        return allFkNum;
    }

    public String getFkBfb() {
        return fkBfb;
    }
}

package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in user, the "data" of login.do, login3.do and autoLogin.do. Held by BaseApplication and
 * saved by SharedPrefLogin.
 * id is the user id sent as vipId/uid, myId the number shown to people, level the bare level number
 * (shown as "Lv." + level), isqd "0" when signed in today, sex "1" man / "2" woman, birthd "yyyy-MM-dd",
 * remark the signature, qq/weibo/weix the bound accounts ("" if none), url the share link of the
 * home page, yaoqm the invite code, gyqImgUrl the singer-club background, gznum/fsnum follows and fans,
 * money the balance in yuan, qcbsum the coins, xhsum the flowers.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String myId;
    private String name;
    private String imgHeadUrl;
    private String level;
    private String levelImg;
    private String levelName;
    private String isqd;
    private String sex;
    private String birthd;
    private String phone;
    private String remark;
    private String realName;
    private String qq;
    private String weibo;
    private String weix;
    private String url;
    private String yaoqm;
    private String gyqImgUrl;
    private String homeImgUrl;
    private int gznum;
    private int fsnum;
    private String todayFkNum;
    private String allFkNum;
    private String fkBfb;
    private double money;
    private int qcbsum;
    private int xhsum;

    public static User objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), User.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getMyId() {
        return myId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgHeadUrl() {
        return imgHeadUrl;
    }

    public void setImgHeadUrl(String imgHeadUrl) {
        this.imgHeadUrl = imgHeadUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getIsqd() {
        return isqd;
    }

    public void setIsqd(String isqd) {
        this.isqd = isqd;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthd() {
        return birthd;
    }

    public void setBirthd(String birthd) {
        this.birthd = birthd;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getRealName() {
        return realName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getWeix() {
        return weix;
    }

    public void setWeix(String weix) {
        this.weix = weix;
    }

    public String getUrl() {
        return url;
    }

    public String getYaoqm() {
        return yaoqm;
    }

    public String getGyqImgUrl() {
        return gyqImgUrl;
    }

    public void setGyqImgUrl(String gyqImgUrl) {
        this.gyqImgUrl = gyqImgUrl;
    }

    public String getHomeImgUrl() {
        return homeImgUrl;
    }

    public void setHomeImgUrl(String homeImgUrl) {
        this.homeImgUrl = homeImgUrl;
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

    public double getMoney() {
        return money;
    }

    public int getQcbsum() {
        return qcbsum;
    }

    public void setQcbsum(int qcbsum) {
        this.qcbsum = qcbsum;
    }

    public int getXhsum() {
        return xhsum;
    }

    public void setXhsum(int xhsum) {
        this.xhsum = xhsum;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", myId=" + myId + ", name=" + name + ", level=" + level + ", sex=" + sex
                + ", phone=" + phone + ", isqd=" + isqd + ", qcbsum=" + qcbsum + ", xhsum=" + xhsum + ", money=" + money + "}";
    }
}

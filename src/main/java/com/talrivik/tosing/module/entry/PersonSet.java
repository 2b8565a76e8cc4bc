package com.talrivik.tosing.module.entry;

import com.google.gson.Gson;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's notice and privacy settings, the "data" of personSet.do; cached by SharedPrefManager.
 * Each switch is "0" on or "1" off: xfs, xpl, plhf, sdxh, xsc, xzf, bzhmd, bjb, xstc the message switches
 * (new fans, comments, replies, flowers, ...), plhf1 comments on the user's works, tjdm the barrage on
 * the user's works. blackNum the number of blacklisted users.
 */
public class PersonSet {
    private String xfs;
    private String xpl;
    private String plhf;
    private String sdxh;
    private String xsc;
    private String xzf;
    private String bzhmd;
    private String bjb;
    private String xstc;
    private String plhf1;
    private String tjdm;
    private int blackNum;

    public static PersonSet objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), PersonSet.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getXfs() {
        return xfs;
    }

    public void setXfs(String xfs) {
        this.xfs = xfs;
    }

    public String getXpl() {
        return xpl;
    }

    public void setXpl(String xpl) {
        this.xpl = xpl;
    }

    public String getPlhf() {
        return plhf;
    }

    public void setPlhf(String plhf) {
        this.plhf = plhf;
    }

    public String getSdxh() {
        return sdxh;
    }

    public void setSdxh(String sdxh) {
        this.sdxh = sdxh;
    }

    public String getXsc() {
        return xsc;
    }

    public void setXsc(String xsc) {
        this.xsc = xsc;
    }

    public String getXzf() {
        return xzf;
    }

    public void setXzf(String xzf) {
        this.xzf = xzf;
    }

    public String getBzhmd() {
        return bzhmd;
    }

    public void setBzhmd(String bzhmd) {
        this.bzhmd = bzhmd;
    }

    public String getBjb() {
        return bjb;
    }

    public void setBjb(String bjb) {
        this.bjb = bjb;
    }

    public String getXstc() {
        return xstc;
    }

    public void setXstc(String xstc) {
        this.xstc = xstc;
    }

    public String getPlhf1() {
        return plhf1;
    }

    public void setPlhf1(String plhf1) {
        this.plhf1 = plhf1;
    }

    public String getTjdm() {
        return tjdm;
    }

    public void setTjdm(String tjdm) {
        this.tjdm = tjdm;
    }

    public int getBlackNum() {
        return blackNum;
    }
}

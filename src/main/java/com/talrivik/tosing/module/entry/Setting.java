package com.talrivik.tosing.module.entry;

/**
 * Local settings, saved by SharedPrefLogin (never sent to the server).
 * wifi: warning on mobile data, 0/1 every time, 2 the first time, 3 never; prompt and diialog: true
 * turns the matching switch off; positioning: whether the location is shared (on by default).
 */
public class Setting {
    private int wifi;
    private boolean prompt;
    private boolean diialog;
    private boolean positioning = true;

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public boolean isPrompt() {
        return prompt;
    }

    public void setPrompt(boolean prompt) {
        this.prompt = prompt;
    }

    public boolean isDiialog() {
        return diialog;
    }

    public void setDiialog(boolean diialog) {
        this.diialog = diialog;
    }

    public boolean isPositioning() {
        return positioning;
    }

    public void setPositioning(boolean positioning) {
        this.positioning = positioning;
    }
}

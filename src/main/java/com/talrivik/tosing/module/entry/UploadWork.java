package com.talrivik.tosing.module.entry;

import com.talrivik.tosing.module.db.LocalCompose;

import java.io.Serializable;

/**
 * A local work queued for upload: composeId and its LocalCompose; reserveUrl where the file lies on the
 * server once sent (null before); position its row in the list; percent sent so far.
 */
public class UploadWork implements Serializable {
    private static final long serialVersionUID = 1L;

    private String composeId;
    private LocalCompose localCompose;
    private String reserveUrl;
    private int position;
    private int percent;

    public UploadWork(String composeId, LocalCompose localCompose, String reserveUrl, int position, int percent) {
        this.composeId = composeId;
        this.localCompose = localCompose;
        this.reserveUrl = reserveUrl;
        this.position = position;
        this.percent = percent;
    }

    public String getComposeId() {
        return composeId;
    }

    public LocalCompose getLocalCompose() {
        return localCompose;
    }

    public String getReserveUrl() {
        return reserveUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getPercent() {
        return percent;
    }
}

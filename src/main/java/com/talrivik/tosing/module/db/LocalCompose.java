/*
 * Holds one row of the compose table as plain string fields, numbers and flags included. The
 * fields are package-private, so ComposeManager in the same package fills them directly in read
 * and reads them in insertCompose, and does not go through the accessors. Serializable lets a work
 * be passed whole as a Serializable extra.
 */
package com.talrivik.tosing.module.db;

import java.io.Serializable;

/**
 * 我的作品（本地录制的歌、合成的 DIY 视频），ComposeManager 表中的一行。
 * compose_type："0" 音频，"4" DIY 视频，其他为视频；compose_begin / compose_finish 为毫秒；
 * isUpload："0" 未上传，"1" 已上传，"2" 上传中，"3" 上传失败可重新提交；
 * compose_delete 为 "1" 表示被勾选待删除。
 */
public class LocalCompose implements Serializable {

    /**
     * This is the table's UNIQUE key; inserting another work with the same id replaces the stored
     * row.
     */
    String compose_id;
    String compose_name;
    String compose_image;
    String compose_file;//作品文件路径
    String compose_type;
    /**
     * compose_begin and compose_finish are milliseconds kept as text and must be parsed before any
     * arithmetic.
     */
    String compose_begin;
    String compose_finish;
    String compose_remark;
    /**
     * Only "1" counts as marked in the queries; null or any other value is treated as unmarked.
     */
    String compose_delete;
    String compose_MuxerTask;
    String createDate;
    /**
     * insertCompose stores "0" when this is null.
     */
    String isUpload;
    String isExport;
    String songId;
    String recordUrl;//录制的人声文件
    String bzUrl;//伴奏文件

    /**
     * read relies on this no-argument constructor to build each object before setting its fields.
     */
    public LocalCompose() {
    }

    public String getCompose_id() {
        return compose_id;
    }

    public void setCompose_id(String compose_id) {
        this.compose_id = compose_id;
    }

    public String getCompose_name() {
        return compose_name;
    }

    public void setCompose_name(String compose_name) {
        this.compose_name = compose_name;
    }

    public String getCompose_image() {
        return compose_image;
    }

    public void setCompose_image(String compose_image) {
        this.compose_image = compose_image;
    }

    public String getCompose_file() {
        return compose_file;
    }

    public void setCompose_file(String compose_file) {
        this.compose_file = compose_file;
    }

    public String getCompose_type() {
        return compose_type;
    }

    public void setCompose_type(String compose_type) {
        this.compose_type = compose_type;
    }

    public String getCompose_begin() {
        return compose_begin;
    }

    public void setCompose_begin(String compose_begin) {
        this.compose_begin = compose_begin;
    }

    public String getCompose_finish() {
        return compose_finish;
    }

    public void setCompose_finish(String compose_finish) {
        this.compose_finish = compose_finish;
    }

    public String getCompose_remark() {
        return compose_remark;
    }

    public void setCompose_remark(String compose_remark) {
        this.compose_remark = compose_remark;
    }

    public String getCompose_delete() {
        return compose_delete;
    }

    public void setCompose_delete(String compose_delete) {
        this.compose_delete = compose_delete;
    }

    public void setCompose_MuxerTask(String compose_MuxerTask) {
        this.compose_MuxerTask = compose_MuxerTask;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public String getBzUrl() {
        return bzUrl;
    }

    public void setBzUrl(String bzUrl) {
        this.bzUrl = bzUrl;
    }
}

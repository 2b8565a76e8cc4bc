/*
 * Holds one picture's state across the picking screens, and is Serializable so lists of it can
 * travel in intent extras, as ImageShow reads "selectList". The grid adapters read it through
 * hooks: isSelected ticks a picker cell, isdelect ticks an album cell, and edpath replaces
 * imageUrl when isedit is set.
 */
package com.talrivik.tosing.module.ui.img_select.adapter;

import java.io.Serializable;

/**
 * 选图时的一张图片：原图地址、裁剪后的路径、选中/编辑/删除标记，相册图片的 id。
 */
public class ImageModel implements Serializable {

    public boolean isSelected;
    public String imageUrl;
    private String edpath;
    private boolean isedit;
    private boolean isdelect;
    private String id;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getEdpath() {
        return edpath;
    }

    public void setEdpath(String edpath) {
        this.edpath = edpath;
    }

    public boolean isedit() {
        return isedit;
    }

    public void setIsedit(boolean isedit) {
        this.isedit = isedit;
    }

    public boolean isdelect() {
        return isdelect;
    }

    public void setIsdelect(boolean isdelect) {
        this.isdelect = isdelect;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

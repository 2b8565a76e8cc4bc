/*
 * Mutable pair of a WorksBean and its checked state, used for multi-select deletion of local
 * works; isselect defaults to false, so every row starts unchecked.
 */
package com.talrivik.tosing.module.ui.music_download;

/**
 * 批量删除本地作品时的一行：作品和它是否被勾选。
 */
public class WorksBeanDelect {

    private WorksBean mWorksBean;
    private boolean isselect;

    public WorksBean getmWorksBean() {
        return mWorksBean;
    }

    public void setmWorksBean(WorksBean mWorksBean) {
        this.mWorksBean = mWorksBean;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}

package com.talrivik.tosing.module.entry;

/**
 * A ListBean with a tick, for lists where rows can be selected.
 */
public class ListBeanNew {
    private ListBean mListBean;
    private boolean isselect;

    public ListBean getmListBean() {
        return mListBean;
    }

    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}

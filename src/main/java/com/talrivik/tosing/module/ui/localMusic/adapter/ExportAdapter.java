/*
 * Reuses the delete list adapter for export and keeps its checked count in step with the data.
 * Setting or appending rows recounts the rows whose compose_delete flag is "1", and select-all
 * sets the count straight to all rows or to none.
 */
package com.talrivik.tosing.module.ui.localMusic.adapter;

import android.content.Context;

import com.talrivik.tosing.module.db.LocalCompose;

import java.util.List;

/**
 * 导出个人作品的勾选列表：行与批量删除的 DelectMyAdapter 相同（作品名、录制日期、勾选记在 compose_delete 上），
 * ExportProActivity 按勾选导出；这里已勾的数目随全选和换数据一起更新。
 */
public class ExportAdapter extends DelectMyAdapter {

    public ExportAdapter(Context context) {
        super(context);
    }

    /**
     * 全选时每行都算选中，全不选时一行也不算；行上的勾由调用方写进作品后刷新列表显示。
     */
    @Override
    public void setSelectAll(boolean ischeck) {
        setCheckNum(ischeck ? getCount() : 0);
    }

    /**
     * 换成新的一批作品后刷新；导出后剩下的作品也从这里重新放进来，已勾的数目随之按剩下的勾重算。
     */
    @Override
    public void setDataList(List<LocalCompose> data) {
        super.setDataList(data);
        countChecked();
    }

    @Override
    public void addDataList(List<LocalCompose> data) {
        // A null batch adds nothing, but the count is still recomputed.
        if (data != null) {
            super.addDataList(data);
        }
        countChecked();
    }

    private void countChecked() {
        int checked = 0;
        for (int i = 0; i < getCount(); i++) {
            // Calling equals on the literal makes a null flag count as unchecked. For example,
            // rows flagged "1", null and "1" give a count of 2.
            if ("1".equals(getItem(i).getCompose_delete())) {
                checked++;
            }
        }
        setCheckNum(checked);
    }
}

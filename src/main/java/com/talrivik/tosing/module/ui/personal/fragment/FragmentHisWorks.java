/*
 * Overrides two hooks of FragmentHisWorksOther for original works. getOriginWorkData requests page
 * curPage of hisId's works, keeps that page in mOriginWorkNew, gathers all pages in
 * mOriginWorkNewAll, and signals handler with -1 for failure, 1 for nothing to show, 2 for a fresh
 * first page and 3 for an appended page. getIntentData reads mOriginWorkNewAll, so it needs a
 * loaded page.
 */
package com.talrivik.tosing.module.ui.personal.fragment;

import android.annotation.SuppressLint;

import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.OriginWorkNew;
import com.talrivik.tosing.module.ui.personal.net.PersonalNet;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * TA的作品：他人主页的原创作品列表（下拉刷新、上拉加载），点击进入作品详情。
 * 列表、分页和点击同 FragmentHisWorksOther（TA的转发），只是取的是原创作品。
 * The first page is requested in onCreate; the list handed to the constructor is not used, the
 * fragment loads its own pages.
 */
@SuppressLint("ValidFragment")
public class FragmentHisWorks extends FragmentHisWorksOther {

    public FragmentHisWorks(int worksType, List<OriginWorkNew.ResultsBean> list, int tag, String hisId) {
        super(worksType, list, tag, hisId);
    }

    /**
     * 把列表中所有作品放入 ids/types/names/ycvipids，newpostion 为所点作品在其中的位置。
     */
    @Override
    public void getIntentData(OriginWorkNew.ResultsBean item) {
        // The four lists are cleared and filled together, so index i in each one describes the
        // same work.
        ycvipids.clear();
        ids.clear();
        types.clear();
        names.clear();
        newpostion = 0;
        for (OriginWorkNew.ResultsBean row : mOriginWorkNewAll.getResults()) {
            if (row.getYcId() == null || row.getYcId().equals("")) {
                continue;
            }
            // The clicked item is matched by identity, and its index counts only the rows that
            // were kept. With rows A (no ycId), B and C, and C clicked, ids is [B, C] and
            // newpostion is 1. If the item is not found, newpostion stays 0.
            if (row == item) {
                newpostion = ids.size();
            }
            ids.add(row.getYcId());
            types.add(row.getType());
            names.add(row.getName());
            ycvipids.add(row.getYcVipId());
        }
    }

    /**
     * 获取TA的原创作品（curPage 页）：第 1 页替换列表，之后的页追加。
     */
    @Override
    public void getOriginWorkData() {
        PersonalNet.api_OriginWork(hisId, curPage + "", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failed page is not kept: curPage 4 goes back to 3, so the next load asks for
                // 4 again. Page 1 is never lowered.
                if (curPage > 1) {
                    curPage--;
                }
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                LogUtils.sysout("TA的作品返回结果:" + data);
                int code = JsonParserFirst.getRetCode(data);
                if (code == 0) {
                    OriginWorkNew page = OriginWorkNew.objectFromData(data, "data");
                    if (page == null) {
                        // An unreadable page changes the screen only when it is the first page; on
                        // later pages the list stays as it was.
                        if (curPage < 2) {
                            handler.sendEmptyMessage(1);
                        }
                        return;
                    }
                    islast = page.isLast();
                    mOriginWorkNew = page;
                    if (curPage < 2 || mOriginWorkNewAll == null) {
                        // A first page with total 0 counts as an empty list and sends message 1.
                        if (page.getTotal() == 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            mOriginWorkNewAll = new OriginWorkNew();
                            mOriginWorkNewAll.getResults().addAll(page.getResults());
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        mOriginWorkNewAll.getResults().addAll(page.getResults());
                        handler.sendEmptyMessage(3);
                    }
                } else if (curPage < 2) {
                    // A non-zero retCode signals an empty list only on the first page; later pages
                    // send nothing.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}

/*
 * Shows a two-row drop-down menu (batch delete and search) under an anchor view and reports the
 * tapped row through the GoSearchForHistory callback. One shared instance from getEntrance keeps
 * the popup, the callback, the context and the row lists. The dismiss listener clears the stored
 * context, so getEntrance must be called again before each showPopupWindow. A tap dismisses the
 * window, which sends "11", and then sends the row's index as a string.
 */
package com.talrivik.tosing.module.ui.localMusic.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗的辅助类
 */

public class PopUpChooseOtherUtils implements View.OnClickListener {
    private static PopUpChooseOtherUtils mUtils;
    private PopupWindow mPopupWindow;
    /**
     * Context exactly as passed to getEntrance. It is used to inflate the rows and load drawables,
     * and it is nulled on every dismissal.
     */
    private static Context mContext;//上下文环境
    private List<String> mChooseList;
    private List<Integer> mDrawbleList;
    private GoSearchForHistory mGoSearchForHistory;
    private static String mSPString;
    private static SharedPreferences sp;
    private PopUpChooseOtherUtils() {  }
    /*
    * 设置弹窗需要的数据
    * 文字和左侧图片的数据
    * listvalue存放文字，drawblelue存放图片
    * */
    private void setData(List<String> listvalue, List<Integer> drawblelue) {
        mChooseList = new ArrayList<>();
        mDrawbleList = new ArrayList<>();
        mChooseList = listvalue;
        mDrawbleList = drawblelue;
    }
    private void getdata(){
        // Default rows are created only while mChooseList is null, so they are built once per
        // instance; icons pair with texts by index.
        if (mChooseList == null) {
            mDrawbleList = new ArrayList<>();
            mChooseList = new ArrayList<>();
            mChooseList.add("批量删除");
            mDrawbleList.add(R.mipmap.local_music_delect);
            mChooseList.add("搜索");
            mDrawbleList.add(R.mipmap.search);
        }
    }


    public static PopUpChooseOtherUtils getEntrance(Context context,String spString) {
        if (mUtils==null){
            mUtils= new PopUpChooseOtherUtils();
        }
        // Set on every call, because onDismiss nulls it and showPopupWindow would otherwise use a
        // null context.
        mContext=context;
        return mUtils;
    }
    /**
     * 显示popupWindow弹窗
     */
    public void showPopupWindow(View v,GoSearchForHistory goInterface) {
        mGoSearchForHistory=goInterface;
        getdata();
        if (mChooseList != null) {
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.popupwindow_discover_choose, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout pop_flower = (LinearLayout) contentView.findViewById(R.id.all_choose);
            int size = mChooseList.size();
            if (size > 0) {
                // Reverse order puts 搜索 (index 1) above 批量删除 (index 0).
                for (int i=size-1; i>=0; i--){
                    TextView newText = (TextView) View.inflate(mContext, R.layout.view_popup_discover_choose_text, null);
                    newText.setText(mChooseList.get(i));
                    Resources res = mContext.getResources();
                    Drawable img_off = res.getDrawable(mDrawbleList.get(i));
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    newText.setCompoundDrawables(img_off, null, null, null);
                    newText.setId(i);
                    // The tag holds the list index as a string, so onClick reports "0" for batch
                    // delete and "1" for search.
                    newText.setTag(""+i);
                    newText.setOnClickListener(this);

                        pop_flower.addView(newText, params);
                }
            }
            int width = v.getWidth();
            // A fresh window is created per show; focus is turned off below before showAsDropDown.
            mPopupWindow = new PopupWindow(contentView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        return false;
                }
            });
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            //设置PopupWindow是否能响应点击事件
            mPopupWindow.setTouchable(true);
            //设置背景，不获取焦点
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popup_discover_choose_bg_1dp));
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(true);
            //在控件下方显示窗口
            mPopupWindow.showAsDropDown(v);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every close, by tap, outside touch or any other dismiss, reports "11" before
                    // the fields are cleared.
                    mGoSearchForHistory.goSearchForHistory("11");
                    mGoSearchForHistory = null;
                    mContext = null;
                    mPopupWindow = null;
                }
            });

        }
    }
    @Override
    public void onClick(View v) {
        // Copied first because dismiss() runs onDismiss, which nulls mGoSearchForHistory before
        // the tag is delivered.
        GoSearchForHistory callback = mGoSearchForHistory;
        mPopupWindow.dismiss();
        TextView tv =(TextView)v;
            callback.goSearchForHistory(tv.getTag().toString());
    }
    /**
     * The caller implements this to receive a row index as a string, or "11" when the popup
     * closes.
     */
    public interface GoSearchForHistory{
        void goSearchForHistory(String str);
    }


}

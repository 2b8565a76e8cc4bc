/*
 * Shows a drop-down gender filter under an anchor view and reports the chosen row index, as a
 * string, to a GoSearchForHistory listener. getEntrance supplies the one shared instance and sets
 * the static context used to inflate rows and load icons. showPopupWindow builds a new window from
 * four cached options. Tapping a row dismisses the window and forwards that row's tag. Dismissal
 * sends "11" and clears the window, listener and context, so getEntrance must come before each
 * showPopupWindow.
 */
package com.talrivik.tosing.module.ui.discover.popupwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance. The option lists stay cached, while the window and listener are reset on
 * each dismiss.
 */
public class PopUpChooseWordbUtils implements View.OnClickListener {

    private static SharedPreferences sp;
    private static String mSPString;
    /**
     * Static and shared. It is set in getEntrance and set to null in the dismiss handler.
     */
    private static Context mContext;
    // 用于popupwindow对象
    private PopupWindow mPopupWindow;
    //存数据
    private List<String> mChooseList;
    //存图标
    private List<Integer> mDrawbleList;
    //接口
    private GoSearchForHistory mGoSearchForHistory;
    private static PopUpChooseWordbUtils mUtils;


    private PopUpChooseWordbUtils() {
    }


    private void setData(List<String> listvalue, List<Integer> drawblelue) {
        mChooseList = new ArrayList<String>();
        mDrawbleList = new ArrayList<Integer>();
        mChooseList = listvalue;
        mDrawbleList = drawblelue;
    }

    /**
     * Runs its body only on the first use, because the lists then stay filled. Indices are 0 "取消",
     * 1 "只看女生", 2 "只看男生", 3 "全部", and the icons are aligned with them by index.
     */
    private void getdata() {
        if (mChooseList == null) {
            mDrawbleList = new ArrayList<Integer>();
            mChooseList = new ArrayList<String>();
            //取消
            mChooseList.add("取消");
            mDrawbleList.add(R.mipmap.discover_choose_cancel);
            mChooseList.add("只看女生");
            mDrawbleList.add(R.mipmap.discover_choose_wman);
            mChooseList.add("只看男生");
            mDrawbleList.add(R.mipmap.discover_choose_man);
            mChooseList.add("全部");
            mDrawbleList.add(R.mipmap.discover_choose_all);


        }

    }


    /**
     * Stores the context; spString is not read. Dismissal clears mContext, so call this again
     * before the next show.
     */
    public static PopUpChooseWordbUtils getEntrance(Context context, String spString) {
        if (mUtils == null) {
            mUtils = new PopUpChooseWordbUtils();
        }
        mContext = context;
        return mUtils;
    }

    // 显示标签的PopupWindow
    @SuppressWarnings("deprecation")
    public void showPopupWindow(View v, GoSearchForHistory goInterface) {
        // Both onClick and the dismiss handler read this field.
        mGoSearchForHistory = goInterface;
        getdata();
        if (mChooseList != null) {


            // 一个自定义的布局，作为显示的内容
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.popupwindow_discover_choose, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout pop_flower = (LinearLayout) contentView
                    .findViewById(R.id.all_choose);
            int size = mChooseList.size();

            if (size > 0) {
                // Counts down from 3 to 0. "全部" (tag "3") is at the top of the menu and "取消" (tag
                // "0") at the bottom.
                for (int i = size - 1; i >= 0; i--) {

                    TextView newText = (TextView) View
                            .inflate(mContext,
                                    R.layout.view_popup_discover_choose_text, null);
                    newText.setText(mChooseList.get(i));
                    Resources res = mContext.getResources();
                    Drawable img_off = res.getDrawable(mDrawbleList.get(i));
                    // Uses the drawable's minimum size as its bounds. setCompoundDrawables needs
                    // bounds already set to draw the icon.
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                            img_off.getMinimumHeight());
                    newText.setCompoundDrawables(img_off, null, null, null);
                    newText.setId(i);
                    // The row's index as text, e.g. "2" for "只看男生". onClick passes this to the
                    // listener.
                    newText.setTag(i + "");
                    newText.setOnClickListener(this);
                    pop_flower.addView(newText, params);

                }
            }

            v.getWidth();

            // A new window wraps the newly inflated rows on each call.
            mPopupWindow = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);

            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            contentView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            // 设置好参数之后再show
            int[] location = new int[2];
            // 获取在整个屏幕内的绝对坐标
            v.getLocationOnScreen(location);

            mPopupWindow.setTouchable(true);

            // A background with outside touch enabled makes a tap outside the menu dismiss it,
            // which runs the handler below.
            mPopupWindow.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.popup_discover_choose_bg_1dp));
            // popupwindow不可以得到焦点
            mPopupWindow.setFocusable(false);

            mPopupWindow.setOutsideTouchable(true);

            // Shows the menu right under the anchor view.
            mPopupWindow.showAsDropDown(v);


            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Fires for every dismissal, tap-triggered ones included. It sends "11" and
                    // then clears the window, the listener and the context.
                    mGoSearchForHistory.goSearchForHistory("11");
                    mPopupWindow = null;
                    mGoSearchForHistory = null;
                    mContext = null;
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // Copied before dismiss(), because the dismiss handler nulls the field. The caller
        // therefore receives "11" and then the tapped row's tag.
        GoSearchForHistory callback = mGoSearchForHistory;
        mPopupWindow.dismiss();
        TextView tv = (TextView) v;
        callback.goSearchForHistory(tv.getTag().toString());
    }

    public interface GoSearchForHistory {
        public void goSearchForHistory(String str);
    }

}

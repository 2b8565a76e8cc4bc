/*
 * Shows a popup of four flower-count choices centred above an anchor view and reports the choice
 * through a GoSearchForHistory callback. getEntrance returns one shared instance and stores the
 * context statically; showPopupWindow then builds and shows the popup. Dismissing the popup clears
 * the callback, the popup and the context, so getEntrance must be called again before each
 * showPopupWindow.
 */
package com.talrivik.tosing.module.ui.origin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrivik.tosing.R;

import java.util.ArrayList;
import java.util.List;

public class PopUpFlowerUtils implements View.OnClickListener {

    private static String mSPString;
    private static PopUpFlowerUtils mUtils;
    private static Context mContext;
    private static SharedPreferences sp;
    //送花数量选项的集合
    private List<String> mFlowerList;
    private PopupWindow mPopupWindow;
    private GoSearchForHistory mGoSearchForHistory;

    private PopUpFlowerUtils() {

    }

    /**
     * Builds the option list only once; because the instance is shared, later popups reuse the
     * same four strings.
     */
    private void getdata() {
        if (mFlowerList == null) {
            mFlowerList = new ArrayList<>();

            mFlowerList.add("9朵真不错");
            mFlowerList.add("99朵超赞");
            mFlowerList.add("199朵一定成名");
            mFlowerList.add("1999崇拜你，歌神");
        }
    }

    public static PopUpFlowerUtils getEntrance(Context context, String spString) {

        if (mUtils == null) {
            mUtils = new PopUpFlowerUtils();
        }

        mContext = context;
        return mUtils;
    }

    public void showPopupWindow(View v, GoSearchForHistory goInterface) {
        mGoSearchForHistory = goInterface;
        getdata();
        if (mFlowerList != null) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_flower_count, null);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout pop_flower = (LinearLayout) contentView.findViewById(R.id.all_flower_list);

            int size = mFlowerList.size();
            if (size > 0) {
                // Rows are added from the last index down, so the 1999 option sits at the top and
                // the 9 option at the bottom. Each row's tag is its index as a string, "0" to "3",
                // and onClick passes that tag on.
                for (int i = size - 1; i >= 0; i--) {
                    TextView newText = (TextView) View.inflate(mContext, R.layout.view_flower_count_text, null);
                    newText.setText(mFlowerList.get(i));
                    newText.setId(i);
                    newText.setTag(i + "");
                    newText.setOnClickListener(this);
                    pop_flower.addView(newText, params);
                }
            }
            int popupWidth = v.getWidth();
            mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);

            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            //计算视图的高度
            contentView.measure(0, 0);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            //设置PopupWindow是否能响应点击
            mPopupWindow.setTouchable(true);
            mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_grey_1dp));
            // This overrides the focusable value of true passed to the constructor.
            mPopupWindow.setFocusable(false);
            mPopupWindow.setOutsideTouchable(true);
            // 设置popupwindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - pop_flower.getMeasuredWidth() / 2, location[1] - contentView.getMeasuredHeight());


            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismissal, including an outside touch, sends "11" to the callback.
                    mGoSearchForHistory.goSearchForHistory("11");
                    mGoSearchForHistory = null;
                    mPopupWindow = null;
                    mContext = null;
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        // dismiss runs the dismiss listener, which nulls mGoSearchForHistory, so the callback is
        // saved in a local first. A tap therefore delivers "11" from the listener and then the
        // row's index.
        GoSearchForHistory callback = mGoSearchForHistory;
        mPopupWindow.dismiss();  //点击后消失
        TextView tv = (TextView) v;
        callback.goSearchForHistory(tv.getTag().toString());
    }


    public interface GoSearchForHistory {
        //接口回调传值

        void goSearchForHistory(String keyword);
    }

}

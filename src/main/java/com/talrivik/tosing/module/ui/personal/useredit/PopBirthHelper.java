/*
 * Shows a bottom popup with three wheels for choosing a birth date and hands the choice to
 * OnClickOkListener. The year and month wheels share one listener that calls updateDays, so the
 * day wheel is rebuilt whenever either moves. The chosen year and month are derived from wheel
 * positions, so the lists must stay in order from FIRST_YEAR and from January. setmyData may
 * preselect a date before show.
 */
package com.talrivik.tosing.module.ui.personal.useredit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.pickerview.LoopListener;
import com.talrivik.tosing.common.view.pickerview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 生日选择弹窗：年、月、日三个滚轮（common.view.pickerview.LoopView），"确定" 把选中的日期交给
 * OnClickOkListener（"yyyy-MM-dd" 以及年、月、日三段，月日两位数）。
 * The day wheel follows the chosen year and month (28 to 31 days).
 */
public class PopBirthHelper implements View.OnClickListener {

    public interface OnClickOkListener {
        void onClickOk(String yyyymmdd, String year, String month, String day);
    }

    /**
     * Year at position 0; selectedYear adds the wheel position to it, so position 45 is 1995.
     */
    private static final int FIRST_YEAR = 1950;
    /** 未设置生日时滚轮停在这一年 */
    private static final int DEFAULT_YEAR = 1990;

    private final PopupWindow popupWindow;
    private final LoopView loopYear, loopMonth, loopDay;
    private final List<String> years = new ArrayList<>();
    private final List<String> months = new ArrayList<>();
    private OnClickOkListener onClickOkListener;

    public PopBirthHelper(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_birth_helper, null);
        loopYear = (LoopView) view.findViewById(R.id.loop_year);
        loopMonth = (LoopView) view.findViewById(R.id.loop_month);
        loopDay = (LoopView) view.findViewById(R.id.loop_day);
        view.findViewById(R.id.pop_birth_ok).setOnClickListener(this);
        view.findViewById(R.id.pop_birth_cancel).setOnClickListener(this);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Built once at construction, so the newest year is the one current when the popup was
        // created.
        for (int y = FIRST_YEAR; y <= thisYear; y++) {
            years.add(String.valueOf(y));
        }
        for (int m = 1; m <= 12; m++) {
            months.add(twoDigits(m));
        }
        // Only the year wheel is set not to loop; the month and day wheels keep LoopView's own
        // setting.
        loopYear.setNotLoop();
        loopYear.setArrayList(years);
        loopMonth.setArrayList(months);
        LoopListener dateChanged = new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                updateDays();
            }
        };
        loopYear.setListener(dateChanged);
        loopMonth.setListener(dateChanged);
        // Opens on DEFAULT_YEAR, or the current year if that is earlier, with 01-01, so every
        // wheel starts on a real date.
        setmyData(String.valueOf(Math.min(DEFAULT_YEAR, thisYear)), "01", "01");

        // Focusable, full-width popup; on older platforms a background drawable is what lets
        // setOutsideTouchable dismiss it on an outside touch.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 预选日期，如 "1995"、"06"、"01"；认不出的部分保持原来的选择。
     */
    public void setmyData(String year, String month, String day) {
        // Unknown text gives -1 from indexOf or parse, so that wheel keeps its position; month
        // "13" parses to 12 and fails the range check.
        int y = years.indexOf(year);
        if (y >= 0) {
            loopYear.setInitPosition(y);
        }
        int m = parse(month) - 1;
        if (m >= 0 && m < 12) {
            loopMonth.setInitPosition(m);
        }
        // Days are rebuilt for the new year and month before the day is checked, so
        // "1996","02","29" is accepted (29 days), while "1995","02","29" keeps the day updateDays
        // chose (28 days).
        updateDays();
        int d = parse(day) - 1;
        if (d >= 0 && d < daysOf(selectedYear(), selectedMonth())) {
            loopDay.setInitPosition(d);
        }
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_birth_ok:
                String year = String.valueOf(selectedYear());
                String month = twoDigits(selectedMonth());
                // The day wheel is 0-based, so position 0 becomes "01".
                String day = twoDigits(loopDay.getSelectedItem() + 1);
                popupWindow.dismiss();
                if (onClickOkListener != null) {
                    onClickOkListener.onClickOk(year + "-" + month + "-" + day, year, month, day);
                }
                break;
            case R.id.pop_birth_cancel:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the day wheel for the chosen month, keeping the chosen day where the month has it.
     */
    private void updateDays() {
        // With day 31 selected and then February 1995 chosen, count is 28 and the new position is
        // min(30, 27) = 27, which shows "28".
        int count = daysOf(selectedYear(), selectedMonth());
        int day = loopDay.getSelectedItem();
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= count; d++) {
            days.add(twoDigits(d));
        }
        loopDay.setArrayList(days);
        loopDay.setInitPosition(Math.min(day, count - 1));
    }

    private int selectedYear() {
        return FIRST_YEAR + loopYear.getSelectedItem();
    }

    private int selectedMonth() {
        return loopMonth.getSelectedItem() + 1;
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the current time fields, so only year, month and day 1 are set; Calendar
        // months are 0-based, hence month - 1.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}

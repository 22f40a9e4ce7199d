/*
 * Shows a dialog with year, month and day pickers for picking a date starting from a given
 * Calendar. The year range runs from one year before to three years after the initial year. The
 * month picker holds 0-based values shown as labels. The day range is rebuilt from Calendar's
 * actual month length whenever the year or month changes, keeping the chosen day where it can. OK
 * passes year, 0-based month and day to the listener and closes; Cancel closes with no callback.
 */
package com.garnetec.digitalscale.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.NumberPicker;

import com.garnetec.digitalscale.R;

import java.util.Calendar;

public class CalendarDialog extends Dialog {
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Index i labels month i + 1; the array has 12 entries, matching the picker's 0 to 11 range as
     * setDisplayedValues requires.
     */
    private static final String[] MONTH_LABELS = {
            "1月", "2月", "3月", "4月", "5月", "6月",
            "7月", "8月", "9月", "10月", "11月", "12月"
    };

    private OnDateSetListener listener;

    public CalendarDialog(Context context, Calendar calendar) {
        super(context);
        init(calendar);
    }

    public CalendarDialog(Context context, int themeResId, Calendar calendar) {
        super(context, themeResId);
        init(calendar);
    }

    public void setOnDateSetListener(OnDateSetListener l) {
        this.listener = l;
    }

    private void init(Calendar initialCal) {
        setContentView(R.layout.dialog_calendar);

        NumberPicker npYear = findViewById(R.id.np_year);
        NumberPicker npMonth = findViewById(R.id.np_month);
        NumberPicker npDay = findViewById(R.id.np_day);

        int y = initialCal.get(Calendar.YEAR);
        int m0 = initialCal.get(Calendar.MONTH); // 0-based
        int d = initialCal.get(Calendar.DAY_OF_MONTH);

        // 年份范围：前一年到后三年
        int minYear = y - 1;
        int maxYear = y + 3;

        npYear.setMinValue(minYear);
        npYear.setMaxValue(maxYear);
        // y lies inside minYear..maxYear by construction, so the clamp returns y unchanged.
        npYear.setValue(clamp(y, minYear, maxYear));
        npYear.setWrapSelectorWheel(false);

        npMonth.setMinValue(0);
        npMonth.setMaxValue(11);
        npMonth.setDisplayedValues(MONTH_LABELS);
        // m0 is Calendar's 0-based month, the same scale as this picker's 0 to 11 range.
        npMonth.setValue(m0);
        npMonth.setWrapSelectorWheel(true); // 月通常做循环滚动

        // 日从 1 开始，但要根据所选年/月动态刷新最大值（处理 2/29 及大小月）
        npDay.setWrapSelectorWheel(false);
        // Must run after the year and month pickers are set, because it reads their values to size
        // the day range.
        refreshDayRange(npYear, npMonth, npDay, d);

        // 年/月变化时，刷新日的最大值，并尽量保留当前日（必要时回落到月末）
        NumberPicker.OnValueChangeListener onYMChange = (picker, oldVal, newVal) -> {
            // Passes the day currently shown, so day 31 with month moved to April (value 3)
            // becomes 30.
            refreshDayRange(npYear, npMonth, npDay, npDay.getValue());
        };
        npYear.setOnValueChangedListener(onYMChange);
        npMonth.setOnValueChangedListener(onYMChange);

        Button btnOk = findViewById(R.id.btnConfirm);
        Button btnCancal = findViewById(R.id.btnCancal);
        btnOk.setOnClickListener(v -> {
            int yearSel = npYear.getValue();
            int monthSel = npMonth.getValue();      // 0-based
            int daySel = npDay.getValue();          // 1-based
            if (listener != null) {
                // The month is passed 0-based, as the picker holds it, not as the label shows it.
                listener.onDateSet(yearSel, monthSel, daySel);
            }
            dismiss();
        });

        btnCancal.setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * Builds a Calendar from the selected year and month with all fields cleared and the day at 1,
     * so the current day of month cannot roll it into the next month. getActualMaximum then gives
     * the month length, for example 29 for February of a leap year. The previous day is clamped
     * into 1..maxDay.
     */
    private static void refreshDayRange(NumberPicker npYear, NumberPicker npMonth, NumberPicker npDay, int prevDay) {
        int year = npYear.getValue();
        int month = npMonth.getValue(); // 0-based

        // 计算所选月的天数
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 尽量保留原来的日，如果超出当月最大值，则回落到月末
        int newDay = clamp(Math.max(1, prevDay), 1, maxDay);

        npDay.setMinValue(1);
        // The maximum is set before the value, so newDay, which never exceeds maxDay, is not
        // limited by the old range.
        npDay.setMaxValue(maxDay);
        npDay.setValue(newDay);
    }

    private static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }
}

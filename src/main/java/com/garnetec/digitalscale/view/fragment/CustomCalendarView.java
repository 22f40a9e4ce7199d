/*
 * Draws one month as a grid on a canvas: a year-and-month header, a Sunday-first weekday row and
 * the day numbers in seven columns, with a filled circle behind the selected day. currentDate
 * holds the month being shown and selectedDate the chosen day; they only coincide in the highlight
 * when their year and month match. A finger lift is hit-tested against the same layout that
 * drawing uses, sets selectedDate and notifies the listener with a 1-based month. A horizontal
 * fling moves currentDate one month back or forward. setDate moves both dates at once.
 */
package com.garnetec.digitalscale.view.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garnetec.digitalscale.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomCalendarView extends View {
    private static final int DEFAULT_TEXT_SIZE_SP = 24;
    private GestureDetector gestureDetector;
    /**
     * Only its year and month matter for drawing; switchMonth moves it while selectedDate stays
     * put.
     */
    private Calendar currentDate;
    private Paint textPaint;
    private int cellSize;
    private int textColor = Color.BLACK;
    private int selectedColor = Color.BLUE;
    /**
     * Highlighted only while currentDate shows the same year and month.
     */
    private Calendar selectedDate; // 存储选中日期
    // 定义接口
    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
    // 成员变量：监听器引用
    private OnDateSelectedListener dateListener;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        currentDate = Calendar.getInstance();
        // Cloned so that moving currentDate between months does not also move the selection.
        selectedDate = (Calendar) currentDate.clone(); // 初始化为当前日期

        int textSizePx;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomCalendarView);
        // 索引 2 为文字大小属性
        textSizePx = ta.getDimensionPixelSize(
                2,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, getResources().getDisplayMetrics())
        );
        ta.recycle();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSizePx);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);

        // The detector only reports flings, through GestureListener, which switches months.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height equals the given width, seven rows of width / 7 cells: the header rows and up to
        // six week rows. The height spec is ignored.
        int height = width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // cellSize is only set here, so a tap before the first draw sees 0 and the hit test in
        // handleDateSelection matches no day.
        cellSize = getWidth() / 7;

        drawMonthHeader(canvas);
        drawWeekDays(canvas);
        drawCalendarDays(canvas);
    }

    private void drawMonthHeader(Canvas canvas) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        String monthText = sdf.format(currentDate.getTime());
        // The header baseline sits one text size below the top edge, centred horizontally.
        canvas.drawText(monthText, getWidth() / 2f, textPaint.getTextSize(), textPaint);
    }

    private void drawWeekDays(Canvas canvas) {
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
        // The weekday row's baseline is twice the text size, independent of cellSize.
        float startY = textPaint.getTextSize() * 2;
        for (int i = 0; i < 7; i++) {
            float x = i * cellSize + cellSize / 2f;
            canvas.drawText(weekDays[i], x, startY, textPaint);
        }
    }

    private void drawCalendarDays(Canvas canvas) {
        Calendar tempCal = (Calendar) currentDate.clone();
        // Moving to day 1 gives the weekday on which the month starts.
        tempCal.set(Calendar.DAY_OF_MONTH, 1);

        int firstDayOfMonth = tempCal.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Day rows start at 1 because the header and weekday rows use the space above the first
        // cell row.
        int row = 1;
        for (int day = 1; day <= daysInMonth; day++) {
            // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday (4) puts day 1 in
            // column 3 and day 5 in column 0, which begins row 2.
            int col = (firstDayOfMonth - 1 + (day - 1)) % 7;
            if (col == 0 && day != 1) {
                row++;
            }

            float x = col * cellSize + cellSize / 2f;
            // Baseline of the number: the top of its row plus one text size.
            float y = row * cellSize + textPaint.getTextSize();

            // 判断是否选中 (支持过去/未来日期)
            boolean isSelected =
                    (currentDate.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                            currentDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                            day == selectedDate.get(Calendar.DAY_OF_MONTH));

            // 绘制选中背景
            if (isSelected) {
                // A copy, so the highlight colour does not leak into textPaint.
                Paint selectedPaint = new Paint(textPaint);
                selectedPaint.setColor(selectedColor);
                // The circle is centred half a text size above the baseline, near the middle of
                // the glyph, with radius cellSize / 3 in integer division.
                canvas.drawCircle(x, y - (textPaint.getTextSize() / 2), cellSize / 3, selectedPaint);
            }

            // 日期文字颜色
            textPaint.setColor(isSelected ? Color.WHITE : textColor);
            canvas.drawText(String.valueOf(day), x, y, textPaint);
        }
        // Restores the default colour after a selected day may have left it white.
        textPaint.setColor(textColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift is hit-tested, including the end of a swipe, so a fling can also select
        // the day under it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleDateSelection(event.getX(), event.getY());
        }
        // The gesture is always taken, so the detector also gets the moves of a fling.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void handleDateSelection(float x, float y) {
        Calendar tempCal = (Calendar) currentDate.clone();
        tempCal.set(Calendar.DAY_OF_MONTH, 1);

        int firstDayOfMonth = tempCal.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A tap selects a day when it lies within half a cell of that day's drawn centre (its
        // selection circle) on both axes. Only the first match is taken.
        int row = 1;

        for (int day = 1; day <= daysInMonth; day++) {
            int col = (firstDayOfMonth - 1 + (day - 1)) % 7;
            if (col == 0 && day != 1) {
                row++;
            }

            float xStart = col * cellSize + cellSize / 2f;
            float yStart = row * cellSize + textPaint.getTextSize() / 2f;

            // cellSize / 2 is integer division, so a cell of 101 px gives a tolerance of 50 px on
            // each axis.
            if (Math.abs(x - xStart) < cellSize / 2 &&
                    Math.abs(y - yStart) < cellSize / 2) {
                selectedDate.set(currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        day);

                if (dateListener != null) {
                    dateListener.onDateSelected(
                            selectedDate.get(Calendar.YEAR),
                            selectedDate.get(Calendar.MONTH) + 1,
                            selectedDate.get(Calendar.DAY_OF_MONTH));
                }
                invalidate();
                break;
            }
        }
    }

    // 日期设置方法
    public void setDate(int year, int month, int day) {
        Calendar tempCal = Calendar.getInstance();
        // The month is taken as 1 to 12. Calendar is lenient by default, so an out-of-range day
        // rolls over: month 2 and day 30 lands in March, the month no longer matches, and the
        // check below throws.
        tempCal.set(year, month - 1, day);

        // 验证日期有效性
        if (tempCal.get(Calendar.MONTH) != month - 1 ||
                tempCal.get(Calendar.DAY_OF_MONTH) != day) {
            throw new IllegalArgumentException("Invalid date");
        }

        // The display jumps to the given month with that day selected.
        currentDate = tempCal;
        selectedDate = (Calendar) tempCal.clone();
        invalidate();
    }

    // 获取选中日期
    public Calendar getDate() {
        // Returns a copy, so callers cannot change the view's selection through it.
        return (Calendar) selectedDate.clone();
    }

    public void switchMonth(int monthDelta) {
        // Calendar.add carries across years, so adding 1 in December shows January of the next
        // year.
        currentDate.add(Calendar.MONTH, monthDelta);
        invalidate();
    }

    // 设置日期选择监听器
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distance in pixels and speed in pixels per second, both checked only on the horizontal
         * axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > SWIPE_THRESHOLD &&
                    Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // A swipe to the right shows the previous month; one to the left shows the next.
                if (diffX > 0) {
                    switchMonth(-1);
                } else {
                    switchMonth(1);
                }
                return true;
            }
            // Short or slow moves are ignored and the month stays as it is.
            return false;
        }
    }
}

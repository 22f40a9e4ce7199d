/*
 * Shows a bottom-anchored dialog with year, month and day pickers that opens with a slide-up
 * animation and closes with a slide-down one. The day picker's maximum is recomputed by getDayTS
 * from the current year and month pickers whenever either of them changes, and also in setDate.
 * Confirm calls the listener's onSelect and then starts the animated dismiss. Cancel goes through
 * the dialog's cancel path, so the cancel listener calls onCancel. The real dismiss is deferred
 * until the slide-down animation ends, and isDismissing guards that window. The chosen values are
 * read back through getYear, getMonths and getDay.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garnetec.digitalscale.R;

import java.util.Calendar;

public class TimeDialog extends Dialog {
    NumberPicker number_day, number_yer, number_month;
    View mRootView;
    Context context;
    TextView confirm, cancle;
    private Animation mShowAnim, mDismissAnim;
    /**
     * Set to true when the slide-down animation starts and cleared once the real dismiss has run,
     * so repeated dismiss calls in between are ignored.
     */
    private boolean isDismissing;
    /**
     * Captured once at construction and used only for the pickers' initial values.
     */
    Calendar calendar = Calendar.getInstance();

    MenuListener mMenuListener;

    public TimeDialog(Context context) {
        super(context, R.style.ActionSheetDialog);
        this.context = context;

        getWindow().setGravity(Gravity.BOTTOM);
        initView(context);
    }

    private void initView(Context context) {
        mRootView = View.inflate(context, R.layout.time_dialog, null);

        cancle = mRootView.findViewById(R.id.cancle);
        confirm = mRootView.findViewById(R.id.confirm);
        number_month = (NumberPicker) mRootView.findViewById(R.id.number_month);
        number_day = (NumberPicker) mRootView.findViewById(R.id.number_day);
        number_yer = (NumberPicker) mRootView.findViewById(R.id.number_yer);

        // The year picker spans ten years either side of the current year, so 21 values in all.
        int yearMax = Calendar.getInstance().get(Calendar.YEAR); //获取当前年份
        number_yer.setMinValue(yearMax - 10);
        number_yer.setMaxValue(yearMax + 10);
        number_yer.setValue(calendar.get(Calendar.YEAR));

        number_month.setMinValue(1);
        number_month.setMaxValue(12);
        // Calendar months are 0-based, but this picker holds 1 to 12, hence the +1.
        number_month.setValue(calendar.get(Calendar.MONTH) + 1);

        int minter = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); //获取当前hour
        number_day.setMinValue(1);
        // Reads the year and month pickers just set above, so it must come after them; the maximum
        // is set before the day value so today's day is not rejected.
        number_day.setMaxValue(getDayTS(getYear(), getMonths()));
        number_day.setValue(calendar.get(Calendar.DAY_OF_MONTH));


        // A year change only alters the result for February. NumberPicker lowers the current value
        // when it exceeds a new maximum, so day 29 becomes 28 when the year moves to one not
        // divisible by 4.
        number_yer.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                number_day.setMinValue(1);
                number_day.setMaxValue(getDayTS(getYear(), getMonths()));
            }
        });
        // Switching from a 31-day month to April leaves a selected day of 31 clamped to 30 by the
        // new maximum.
        number_month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                number_day.setMinValue(1);
                number_day.setMaxValue(getDayTS(getYear(), getMonths()));
            }
        });
        number_day.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelect runs before the dismiss animation, while the pickers still hold the
                // chosen values for the getters.
                mMenuListener.onSelect();
                dismiss();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel triggers the OnCancelListener below and then calls dismiss, which
                // here is the animated override.
                cancel();
            }
        });


        setContentView(mRootView);
        initAnim(context);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mMenuListener != null) {
                    mMenuListener.onCancel();
                }
            }
        });
    }

    private void initAnim(Context context) {
        mShowAnim = AnimationUtils.loadAnimation(context, R.anim.translate_up);
        mDismissAnim = AnimationUtils.loadAnimation(context, R.anim.translate_down);
        // Completing the dismiss from onAnimationEnd lets the slide-down play before the window
        // goes away.
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                dismissMe();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }


    /**
     * setValue does not fire the change listeners, so the day range is recomputed here for the new
     * month. A day above that maximum is clamped to it. The month is 1 to 12.
     */
    public void setDate(int year, int month, int day) {
        number_yer.setValue(year);
        number_month.setValue(month);
        number_day.setMaxValue(getDayTS(getYear(), getMonths()));
        number_day.setValue(day);
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show so the root view is attached to the dialog window when it
        // animates.
        mRootView.startAnimation(mShowAnim);
    }

    @Override
    public void dismiss() {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        mRootView.startAnimation(mDismissAnim);
    }

    /**
     * Clearing the flag after the real dismiss lets the same dialog be shown and dismissed again.
     */
    private void dismissMe() {
        super.dismiss();
        isDismissing = false;
    }



    public int getYear() {
        return number_yer.getValue();
    }
    public int getMonths() {
        return number_month.getValue();
    }
    public int getDay() {
        return number_day.getValue();
    }

    public MenuListener getMenuListener() {
        return mMenuListener;
    }

    public void setMenuListener(MenuListener mMenuListener) {
        this.mMenuListener = mMenuListener;
    }

    public interface MenuListener {
        void onSelect();

        void onCancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes the dialog through the animated dismiss without calling onCancel;
        // other keys keep the default Dialog handling.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            this.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * Returns the number of days in a 1-based month. February gets 29 when year % 4 is 0 and 28
     * otherwise; months 1, 3, 5, 7, 8, 10 and 12 get 31, and every other value falls to the
     * default of 30, for example 4 gives 30.
     */
    private int getDayTS(int year, int type) {  //返回天数
        boolean isB = false;
        switch (year % 4) {
            case 0:
                isB = true;
                break;
        }
        switch (type) {
            case 2:
                return isB ? 29 : 28;
            case 1:
            case 3:
            case 5:
            case 10:
            case 12:
            case 7:
            case 8:
                return 31;
            default:
                return 30;
        }
    }

}

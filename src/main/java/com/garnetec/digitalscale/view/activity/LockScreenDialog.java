/*
 * Full-screen lock dialog that stays up until the user drags a seek bar to 80 or more; a shorter
 * drag snaps the bar back to zero. The tip text shows the configured auto-lock time and is rebuilt
 * on every show. Any dismissal, by the slide or by dismiss(), is forwarded to the optional
 * listener given to setOnDismissListener.
 */
package com.garnetec.digitalscale.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.MyApplication;

public class LockScreenDialog {

    private Dialog dialog;
    SeekBar seekBar;
    /**
     * Holds the last progress the bar reported; it is read when the finger lifts.
     */
    int currentProgress=0;
    private TextView tv;
    private DialogInterface.OnDismissListener onDismissListener;

    public LockScreenDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.AtuoScreenStyle);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_lock_screen_, null);
        dialog.setContentView(rootView);
        seekBar = rootView.findViewById(R.id.sb_unlock);
        tv = rootView.findViewById(R.id.tv_atuoscreen_tip);
        int lockScreenTime = MyApplication.getInstance().getAppConfiguration().getLockScreenTime();
        if (tv != null) {
            tv.setText("请滑动解锁 (自动锁屏为"+lockScreenTime+"秒)");
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // unlock once slid far enough, otherwise snap back
                if (currentProgress >= 80) {
                    dialog.dismiss();
                }else{
                    currentProgress=0;
                    seekBar.setProgress(0);
                }
            }
        });
        // Installed once here and reads the field only at dismiss time, so a listener set after
        // construction, or even after show, is still called.
        dialog.setOnDismissListener(dialog -> {
            if (onDismissListener != null) onDismissListener.onDismiss(dialog);
        });
    }
       /*
        * 启动息屏Dialog
        */

    public void show() {
        // Resets the bar in case an earlier display left it partly moved, and rereads the lock
        // time in case the setting changed since construction.
        currentProgress=0;
        seekBar.setProgress(0);
        int lockScreenTime = MyApplication.getInstance().getAppConfiguration().getLockScreenTime();
        if (tv != null) {
            tv.setText("请滑动解锁 (自动锁屏为"+lockScreenTime+"秒)");
        }
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isShowing() {
        if (dialog != null) return dialog.isShowing();
        return false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

}

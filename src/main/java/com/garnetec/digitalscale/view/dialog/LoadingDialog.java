/*
 * Dialog built entirely in code, with no layout resource. It shows a vertical, centred column with
 * a spinner above a text tip, and setTip can change the tip while the dialog is showing.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog with a tip under the spinner.
 */
public class LoadingDialog extends Dialog {
    private final TextView tipView;

    public LoadingDialog(Context context, String tip) {
        super(context);
        // Back presses and outside taps leave it open, so the owner must dismiss it.
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels; on a screen with density 2 the padding is 48 px on every
        // side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        tipView = new TextView(context);
        tipView.setText(tip);
        root.addView(tipView);
        setContentView(root);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }
}

/*
 * Base dialog that applies defaultDialogTheme, inflates the layout id a subclass returns from
 * getContentView, and turns off cancelling. show and hide do nothing while the owning activity is
 * finishing. dismiss first hides the soft keyboard for the focused view.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.MyApplication;

public abstract class AbstractDialog extends Dialog {

    private Activity activity;

    public abstract int getContentView();

    /**
     * Binds to whatever activity MyApplication reports as current.
     */
    public AbstractDialog() {
        this(MyApplication.getInstance().getCurrentActivity());
    }

    public AbstractDialog(Activity activity) {
        super(activity, R.style.defaultDialogTheme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        MyApplication.getInstance().hideKeyboard(getCurrentFocus());
        super.dismiss();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        if(!activity.isFinishing()){
            super.show();
        }
    }

    @Override
    public void hide() {
        if(!activity.isFinishing()){
            super.hide();
        }
    }

}

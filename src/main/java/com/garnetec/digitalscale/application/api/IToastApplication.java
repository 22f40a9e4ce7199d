/*
 * Contract for on-screen messages: a loading message, plain toasts by text or string resource with
 * optional duration and type, long toasts, and cancelling the current toast.
 */
package com.garnetec.digitalscale.application.api;

import android.widget.Toast;

public interface IToastApplication extends IApplicationContext {

    enum TOAST_TYPE {
        NORMAL,
        ERROR,
        WARNING,
        SUCCESS,
        DOWN,
        NOSHOW
    }

    Toast loading(int resId);

    Toast loading(CharSequence msg);

    void longToast(CharSequence msg);

    void longToast(int resId);

    void toast(CharSequence msg);

    void toast(CharSequence msg, int duration);

    void toast(CharSequence msg, int duration, TOAST_TYPE toastType);

    void toast(int resId);

    void toast(int resId, int duration);

    void toast(int resId, int duration, TOAST_TYPE toastType);

    void cancalToast();
}

/*
 * Shows messages as custom toasts built once in init: a centred toast with a single text view and
 * a loading toast with text and an icon, both reused for every call. Each show method posts to the
 * UI thread through the application context's runOnUiThread, sets the text and duration on the
 * shared toast and shows it. Reflection on the toast's internal window parameters widens both
 * toasts to full screen width. init must run before any show method, or the posted runnables reach
 * views that are still null.
 */
package com.garnetec.digitalscale.application.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.application.ApplicationContext;
import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.application.api.IToastApplication;

import java.lang.reflect.Field;

public class ToastApplicationImpl extends ApplicationContext
        implements IToastApplication {

    private static IToastApplication toastUtil;

    /**
     * Text view inside the shared toast layout; every toast call overwrites it, so a new message
     * replaces one still on screen.
     */
    private TextView toastText;

    private Toast toast;

    private TextView loadText, loadIcon;

    /**
     * Shared loading toast whose text lives in loadText; loadIcon is looked up but not changed by
     * the methods here.
     */
    private Toast loading;

    public ToastApplicationImpl(MyApplication context) {
        super(context);
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Builds both toasts, so it has to precede any loading or toast call.
     */
    @Override
    public void init(Object... args) {
        initToast();
        initLoading();
    }

    public void initToast() {

        @SuppressLint("InflateParams")
        View timeToast = View.inflate(context, R.layout.view_custom_toast, null);
        toastText = timeToast.findViewById(R.id.toast_text_top);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(timeToast);
        // Reads the toast's internal mTN object and its mParams window parameters to set width to
        // MATCH_PARENT; where those fields do not exist the exception is caught and the toast
        // keeps its default size.
        try {
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initLoading() {
        @SuppressLint("InflateParams")
        View loadingToast = View.inflate(context, R.layout.view_loading_toast, null);
        loadText = loadingToast.findViewById(R.id.loading_text_top);
        loadIcon = loadingToast.findViewById(R.id.loading_icon);
        loading = new Toast(context);
        loading.setGravity(Gravity.CENTER, 0, 0);
        loading.setDuration(Toast.LENGTH_LONG);
        loading.setView(loadingToast);
        try {
            Object mTN = getField(loading, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at fields declared on the object's own runtime class, not inherited ones; a
     * missing field throws NoSuchFieldException instead of returning null.
     */
    private static Object getField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }

    @Override
    public Toast loading(final int resId) {
        try {
            if (context == null) {
                return null;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadText.setText(resId);
                    // The toast is built with LENGTH_LONG, but each loading call resets it to
                    // LENGTH_SHORT before showing.
                    loading.setDuration(Toast.LENGTH_SHORT);
                    loading.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared loading toast at once, before the posted runnable has shown it, so
        // callers get the same instance each time.
        return loading;
    }

    @Override
    public Toast loading(final CharSequence msg) {

        try {
            if (context == null) {
                return null;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadText.setText(msg);
                    loading.setDuration(Toast.LENGTH_SHORT);
                    loading.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loading;
    }

    @Override
    public void longToast(CharSequence msg) {
        // Longer message: the long toast length, where `toast(msg)` shows for the short one.
        toast(msg, Toast.LENGTH_LONG, TOAST_TYPE.NORMAL);
    }

    @Override
    public void longToast(int resId) {
        toast(resId, Toast.LENGTH_LONG, TOAST_TYPE.NORMAL);
    }

    @Override
    public void toast(CharSequence msg) {
        toast(msg, 1000, TOAST_TYPE.NORMAL);
    }

    @Override
    public void toast(CharSequence msg, int duration) {
        toast(msg, duration, TOAST_TYPE.NORMAL);
    }

    @Override
    public void toast(final CharSequence msg, final int duration, final TOAST_TYPE toastType) {

        // Null or empty text shows nothing; the resource-id overloads have no such check.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            // Without an application context there is nothing to post to, so the call returns
            // quietly.
            if (context == null) {
                return;
            }

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because views and toasts must be touched there; text
                    // and duration are set on the one shared toast before it is shown.
                    toastText.setText(msg);
                    toast.setDuration(duration);
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toast(int resId) {
        toast(resId, 1000, TOAST_TYPE.NORMAL);
    }

    @Override
    public void cancalToast() {
        // Cancels only the plain toast; the loading toast is left showing.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void toast(int resId, int duration) {
        toast(resId, duration, TOAST_TYPE.NORMAL);
    }

    @Override
    public void toast(final int resId, final int duration, TOAST_TYPE toastType) {
        // The try covers only posting the runnable; anything thrown inside it, such as setText
        // with an unknown resource id, happens later on the UI thread.
        try {
            if (context == null) {
                return;
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toastText.setText(resId);
                    toast.setDuration(duration);
                    toast.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast subclass whose show only calls the parent, so it behaves as a plain Toast.
     */
    public static class ApplicationToast extends Toast {

        @Override
        public void show() {
            super.show();
        }

        public ApplicationToast(Context context) {
            super(context);
        }
    }
}

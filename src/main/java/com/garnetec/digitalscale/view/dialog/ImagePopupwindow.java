/*
 * Shows one remote image in a centered popup over a dimmed host activity, loaded with Glide after
 * its URL is moved to https. The constructor builds the popup and wires the close button and the
 * dismiss listener. showAtLocation displays the popup and dims the host, and the dismiss listener
 * restores full alpha, both through the host window's attributes. Built with a null or finishing
 * activity, the popup stays null and later calls do nothing.
 */
package com.garnetec.digitalscale.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.garnetec.digitalscale.R;
import com.garnetec.digitalscale.view.adapter.SimpleItemAdapter;

public class ImagePopupwindow {

    private Activity context;
    private PopupWindow popupWindow;
    private SimpleItemAdapter simpleItemAdapter;

    /**
     * 统一成 https：协议相对的 //… 与 http:// 均转为 https://。
     */
    public static String normalizeImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String u = url.trim();
        if (u.startsWith("//")) {
            return "https:" + u;
        }
        if (u.startsWith("http://")) {
            return "https://" + u.substring(7);
        }
        return u;
    }

    public ImagePopupwindow(Activity context, String url) {
        this.context = context;
        if (context == null || context.isFinishing()) {
            popupWindow = null;
            return;
        }
        String safeUrl = normalizeImageUrl(url);
        popupWindow = new PopupWindow(this.context);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_image, null);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.popup_background2));
        popupWindow.setContentView(contentView);

        ImageView imageView = contentView.findViewById(R.id.iv);
        // The image is requested at most 800 by 800 pixels. The photo mipmap shows while loading
        // and when loading fails.
        Glide.with(this.context)
                .load(safeUrl)
                .override(800, 800)
                .placeholder(R.mipmap.photo)
                .error(R.mipmap.photo)
                .into(imageView);

        contentView.findViewById(R.id.btnAlertDialogNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The host's attributes object is shared by the dim step in showAtLocation and the
        // restore step in onDismiss.
        final WindowManager.LayoutParams lp = this.context.getWindow().getAttributes();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                ImagePopupwindow.this.context.getWindow().setAttributes(lp);
                ImagePopupwindow.this.context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        // Focusable plus outside-touchable lets an outside tap close the popup, which also runs
        // the restore listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    /** 使用可靠的 anchor（如当前 Activity 的 DecorView），避免 AnchorView 未 attach 时 showAtLocation 崩溃 */
    public void showAtLocation(View anchorView) {
        if (popupWindow == null || context == null || context.isFinishing()) {
            return;
        }
        // A detached anchor is swapped for the host's DecorView. A null anchor stays null, and the
        // call returns without showing.
        if (anchorView != null && !anchorView.isAttachedToWindow()) {
            anchorView = context.getWindow() != null ? context.getWindow().getDecorView() : null;
        }
        if (anchorView == null) {
            return;
        }
        // Failures are logged and swallowed. The dim lines come after the show call, so a show
        // that throws leaves the host undimmed.
        try {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            // The dim is applied once the popup shows. Only onDismiss sets alpha back to 1.0.
            WindowManager.LayoutParams lp = context.getWindow().getAttributes();
            lp.alpha = 0.3f;
            context.getWindow().setAttributes(lp);
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Throwable t) {
            Log.e("ImagePopupwindow", "showAtLocation", t);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setItemClick(SimpleItemAdapter.ItemClick itemClick) {
        if (simpleItemAdapter != null) {
            simpleItemAdapter.setItemClick(itemClick);
        }
    }


}

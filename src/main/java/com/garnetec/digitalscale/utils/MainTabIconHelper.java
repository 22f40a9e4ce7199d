/*
 * Sets bottom-tab icons and tints them with one colour. SRC_IN keeps each drawable's shape and
 * alpha but replaces its colours with the tint.
 */
package com.garnetec.digitalscale.utils;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * 主页底部 Tab 图标：设置图标资源并用 Tint 着色。
 */
public final class MainTabIconHelper {

    public static final class Tab {
        public final ImageView icon;
        /** 该 Tab 的图标资源 */
        public final int drawableRes;

        public Tab(ImageView icon, int drawableRes) {
            this.icon = icon;
            this.drawableRes = drawableRes;
        }
    }

    private MainTabIconHelper() {
    }

    /** 为每个 Tab 设置图标并统一用 iconColor 做 Tint；textColor 未使用 */
    public static void bindAll(Tab[] tabs, int iconColor, int textColor) {
        for (Tab tab : tabs) {
            // Tabs without an ImageView are skipped; select has no such null check.
            if (tab.icon == null) {
                continue;
            }
            tab.icon.setImageResource(tab.drawableRes);
            setTint(tab.icon, iconColor);
        }
    }

    public static void setTint(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Swaps in the given drawable and tints it with color through setTint.
     */
    public static void select(ImageView icon, int selectorRes, int color) {
        icon.setImageResource(selectorRes);
        setTint(icon, color);
    }
}

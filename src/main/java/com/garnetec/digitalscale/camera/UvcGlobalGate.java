/*
 * Spaces out UVC camera openings through one shared cooldown deadline. Release code pushes the
 * deadline forward, and code about to open a camera blocks in awaitIdle until the deadline passes
 * or its own wait limit runs out. The deadline and the LOCK monitor are static, so every caller in
 * the process shares one window. Cooldown and wait limits are longer when the build properties
 * name an RK3588 board.
 */
package com.garnetec.digitalscale.camera;

import android.os.Build;
import android.util.Log;

/**
 * UVC 全局门闸：记录释放后的冷却截止时间，控制下一路 UVC 的打开时机。
 */
public final class UvcGlobalGate {

    private static final String TAG = "UvcGlobalGate";

    private static final Object LOCK = new Object();

    /**
     * 释放（或计划释放）之后的绝对冷却截止时间（系统毫秒）。
     */
    private static volatile long cooldownUntilMs;

    private UvcGlobalGate() {
    }

    /**
     * 阻塞直到没有处于冷却窗口或已超时。超时后仍返回。
     */
    public static void awaitIdle(long maxWaitMs) {
        synchronized (LOCK) {
            long deadline = System.currentTimeMillis() + maxWaitMs;
            // Re-reads the clock on each turn because the notify methods can move cooldownUntilMs
            // while this thread waits; wait() gives up LOCK so those methods can get in.
            while (System.currentTimeMillis() < cooldownUntilMs) {
                long remain = cooldownUntilMs - System.currentTimeMillis();
                if (remain <= 0) {
                    break;
                }
                if (System.currentTimeMillis() >= deadline) {
                    Log.w(TAG, "awaitIdle timeout, remainMs=" + remain);
                    return;
                }
                try {
                    // Waits at most 80 ms per turn so the deadline check runs often, which means
                    // the total wait can overshoot maxWaitMs by up to one such slice.
                    LOCK.wait(Math.min(remain, 80));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns at once, even if the cooldown has
                    // not finished.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * 只读查询是否仍处于 UVC 冷却窗口（不阻塞）。
     */
    public static boolean isCoolingDown() {
        return System.currentTimeMillis() < cooldownUntilMs;
    }

    /**
     * 已计划释放但尚未释放时调用，把冷却截止时间顺延到预计释放时刻之后再加冷却间隔。
     *
     * @param releaseDelayMs 预计释放相对当前的延迟
     */
    public static void notifyReleaseScheduled(long releaseDelayMs) {
        synchronized (LOCK) {
            long until = System.currentTimeMillis() + releaseDelayMs + postReleaseCooldownMs();
            // Only ever extends the window. On a non-RK3588 board a 300 ms planned delay gives
            // now+300+450 = now+750, which replaces a nearer deadline but not a later one.
            if (until > cooldownUntilMs) {
                cooldownUntilMs = until;
            }
            LOCK.notifyAll();
        }
    }

    /**
     * 释放完成后调用，从当前时刻起设置一段冷却时间。
     */
    public static void notifyReleased() {
        synchronized (LOCK) {
            long until = System.currentTimeMillis() + postReleaseCooldownMs();
            // Overwrites without comparing, so a later deadline set by notifyReleaseScheduled can
            // be shortened to now plus the cooldown.
            cooldownUntilMs = until;
            LOCK.notifyAll();
        }
    }

    public static long awaitIdleMaxMs() {
        return isRk3588Platform() ? 5000L : 2200L;
    }

    private static long postReleaseCooldownMs() {
        return isRk3588Platform() ? 1400L : 450L;
    }

    public static boolean isRk3588Platform() {
        String hw = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase() : "";
        String board = Build.BOARD != null ? Build.BOARD.toLowerCase() : "";
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase() : "";
        return hw.contains("rk3588") || board.contains("rk3588") || model.contains("rk3588");
    }

    public static boolean isRk3288Platform() {
        String hw = Build.HARDWARE != null ? Build.HARDWARE.toLowerCase() : "";
        String board = Build.BOARD != null ? Build.BOARD.toLowerCase() : "";
        String model = Build.MODEL != null ? Build.MODEL.toLowerCase() : "";
        return hw.contains("rk3288") || board.contains("rk3288") || model.contains("rk3288");
    }

    /**
     * RK3288（且非 RK3588）平台：物料拍照后自动释放 UVC。
     */
    public static boolean autoReleaseUvcAfterMaterialCapture() {
        return isRk3288Platform() && !isRk3588Platform();
    }
}

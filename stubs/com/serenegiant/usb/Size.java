package com.serenegiant.usb;

/**
 * Stand-in for the UVC camera library's preview size (the library is not served here).
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

package com.serenegiant.usb;

import java.nio.ByteBuffer;

/**
 * Stand-in for the UVC camera library's frame callback (the library is not served here).
 */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}

package com.ai.face.UVCCamera.camera;

import android.hardware.usb.UsbDevice;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;

/**
 * Stand-in for the face SDK's UVC (USB video) camera manager, whose native libuvc is not
 * available here: it can open no USB camera, so callers fall back to Camera2.
 */
public class UsbCameraManager {
    private IFrameCallback frameCallback;
    private int previewHeight = 480;

    public void initCameraHelper() {
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    public UsbDevice selectMaterialUsbCamera() {
        return null;
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        frameCallback = callback;
    }

    public Size getCurrentPreviewSize() {
        return new Size(previewHeight * 4 / 3, previewHeight);
    }

    public void releaseCameraHelper() {
        frameCallback = null;
    }
}

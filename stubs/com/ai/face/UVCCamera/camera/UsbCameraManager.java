package com.ai.face.UVCCamera.camera;

import android.app.ActivityThread;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the face SDK's UVC (USB video) camera manager, whose native libuvc is not
 * available here. It selects the first attached USB device with a video-class interface that the
 * app may use, and once a frame callback is set it streams plain frames (one solid colour) of the
 * current preview size to that callback, about fifteen a second, until releaseCameraHelper().
 * Pixel format 3, the one its caller asks for, is NV21: the luma plane, then V and U interleaved
 * at half resolution.
 */
public class UsbCameraManager {
    private static final int PIXEL_FORMAT_NV21 = 3;
    private IFrameCallback frameCallback;
    private int previewHeight = 480;
    private UsbDevice device;
    private Thread stream;

    public void initCameraHelper() {
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    public UsbDevice selectMaterialUsbCamera() {
        UsbManager usbManager = (UsbManager) ActivityThread.currentApplication().getSystemService(Context.USB_SERVICE);
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            for (int i = 0; i < candidate.getInterfaceCount(); i++) {
                if (candidate.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO
                        && usbManager.hasPermission(candidate)) {
                    device = candidate;
                    return device;
                }
            }
        }
        return null;
    }

    public synchronized void setFrameCallback(IFrameCallback callback, int pixelFormat) {
        if (pixelFormat != PIXEL_FORMAT_NV21) {
            throw new IllegalArgumentException("unsupported pixel format " + pixelFormat);
        }
        frameCallback = callback;
        if (device == null || stream != null) {
            return;
        }
        Size size = getCurrentPreviewSize();
        ByteBuffer frame = solidNv21Frame(size.width, size.height);
        stream = new Thread(() -> {
            IFrameCallback target;
            while ((target = currentCallback()) != null) {
                target.onFrame(frame.duplicate());
                try {
                    Thread.sleep(66);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "UVC-stream");
        stream.setDaemon(true);
        stream.start();
    }

    public Size getCurrentPreviewSize() {
        return new Size(previewHeight * 4 / 3, previewHeight);
    }

    public synchronized void releaseCameraHelper() {
        frameCallback = null;
        device = null;
        if (stream != null) {
            stream.interrupt();
            stream = null;
        }
    }

    private synchronized IFrameCallback currentCallback() {
        return frameCallback;
    }

    /** A frame of one colour (an orange): luma 150, V 190, U 60. */
    private static ByteBuffer solidNv21Frame(int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 150);
        for (int i = width * height; i + 1 < nv21.length; i += 2) {
            nv21[i] = (byte) 190;
            nv21[i + 1] = (byte) 60;
        }
        return ByteBuffer.wrap(nv21);
    }
}

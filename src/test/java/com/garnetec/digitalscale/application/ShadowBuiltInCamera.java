/*
 * Robolectric shadows that make camera2 captures yield real images. The device delays session
 * configuration, the session turns each capture into a frame posted to its targets, and the
 * reader's image returns a JPEG at its own size. A preview TextureView receives a SurfaceTexture,
 * and its listener is told asynchronously, so code waiting for the preview can proceed. Every
 * callback runs on a handler or the main looper, so a test must let the looper run before results
 * appear.
 */
package com.garnetec.digitalscale.application;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Stand-in for the device's built-in cameras (the ones TestMyApplication adds to Robolectric's
 * CameraManager), registered in robolectric.properties: a capture exposes one frame on each
 * target surface, so an ImageReader's listener gets an image, and the image holds a plain JPEG of
 * one colour at the reader's size. The view that shows a camera's preview gets its texture as on
 * a device.
 */
public class ShadowBuiltInCamera {

    /** The camera: like a device's, it takes a moment to configure a capture session. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        /**
         * The delay before onConfigured reaches the app, so code must wait for the callback rather
         * than use the session straight away.
         */
        private static final long CONFIGURE_MS = 200;

        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            // Wraps the caller's callback: success is delayed by CONFIGURE_MS on the caller's
            // handler, while failure is passed through at once.
            super.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    handler.postDelayed(() -> callback.onConfigured(session), CONFIGURE_MS);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    callback.onConfigureFailed(session);
                }
            }, handler);
        }
    }

    /** The capture session: a capture posts the frame to its targets, then completes. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class CaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                              Handler handler) {
            // The work is posted rather than run inline, so capture returns before any frame or
            // completion arrives.
            handler.post(() -> {
                for (Surface surface : request.getTargets()) {
                    // Locking and posting an untouched canvas queues one frame on the surface,
                    // which is what fires an ImageReader's listener.
                    surface.unlockCanvasAndPost(surface.lockCanvas(null));
                }
                // A null callback is accepted, and then only frames are produced.
                if (callback != null) {
                    callback.onCaptureCompleted(session, request,
                            TotalCaptureResultBuilder.newBuilder().build());
                }
            });
            // Returned as the capture's sequence id; every capture gets the same value.
            return 1;
        }
    }

    /** The preview's view: once given a listener, its texture becomes available, as on first draw. */
    @Implements(TextureView.class)
    public static class PreviewView extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
            SurfaceTexture texture = new SurfaceTexture(false);
            // Sets TextureView's private fields so the view reports this texture and listener; the
            // field names must match the framework's.
            ReflectionHelpers.setField(view, "mListener", listener);
            ReflectionHelpers.setField(view, "mSurface", texture);
            // Posted so the listener hears of the texture only after the setter returns, with the
            // view's size at that moment, which is zero before layout.
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight()));
        }
    }

    /** An image of the reader: its one plane is a JPEG of the image's size in one blue-grey. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class SurfaceImage extends ShadowImageReader.ShadowSurfaceImage {

        @Implementation
        protected Image.Plane[] getPlanes() {
            // A new bitmap and JPEG are made on every call at the image's own size, so each call
            // returns a fresh buffer.
            Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(96, 125, 139));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
            return new Image.Plane[]{new Image.Plane() {
                @Override
                public int getRowStride() {
                    // Both strides are 0 because the plane holds compressed JPEG bytes rather than
                    // rows of pixels, so readers take the whole buffer.
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }
}

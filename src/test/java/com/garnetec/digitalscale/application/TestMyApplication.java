/*
 * Gives the app a device to start on: onCreate sets the server property when it is absent,
 * registers the fake USB and built-in cameras with Robolectric's shadows and maps the bind to
 * TimerService, and only then calls MyApplication.onCreate, so that startup finds all of them in
 * place. runThread counts each task up before handing it to MyApplication's runThread and down
 * when it ends, whether it returns or throws, so RUNNING is zero only when no task is left.
 */
package com.garnetec.digitalscale.application;

import android.content.ComponentName;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Size;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * MyApplication as Robolectric runs it (Robolectric picks it by its name) with what a device
 * would give it: the TimerService it binds (Robolectric creates no bound service by itself), a USB
 * camera (a UVC-class device the app may use), a back and a front built-in camera (their pictures
 * come from ShadowBuiltInCamera) and, unless the digitalscale.server setting names
 * one, a backend, the stubs/ server on a free port.
 * It counts the background tasks that are still running.
 */
public class TestMyApplication extends MyApplication {
    /** Background tasks of any run still going, so a test can let them end before it does. */
    public static final AtomicInteger RUNNING = new AtomicInteger();

    @Override
    public void runThread(Runnable runnable) {
        // Counted before the hand-off, not inside the task, so a test that sees zero cannot have
        // missed a task that has yet to start.
        RUNNING.incrementAndGet();
        super.runThread(() -> {
            try {
                runnable.run();
            } finally {
                RUNNING.decrementAndGet();
            }
        });
    }

    @Override
    public void onCreate() {
        // A server named from outside wins, and because system properties last for the whole JVM,
        // later applications in the same JVM reuse the first stub server.
        if (System.getProperty(SERVER_PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                int port = socket.getLocalPort();
                // Port 0 makes the OS choose a free port; this probe socket is closed before the
                // stub server binds that port.
                socket.close();
                System.setProperty(SERVER_PROPERTY, StubServer.start(port).getBaseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        attachUsbCamera();
        // The back camera has one preview size, so its JPEG sizes are 1280x960 and 640x480; the
        // front one previews at 480x320 and 640x480, with JPEG sizes 480x320 and 640x480.
        addBuiltInCamera("0", CameraCharacteristics.LENS_FACING_BACK, new Size(1280, 960));
        addBuiltInCamera("1", CameraCharacteristics.LENS_FACING_FRONT, new Size(480, 320), new Size(640, 480));
        // setupService builds the service and runs its onCreate; every bind to TimerService then
        // gets a binder for that one instance.
        TimerService timerService = Robolectric.setupService(TimerService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, TimerService.class), new SimpleServiceBinder(timerService));
        super.onCreate();
    }

    private void attachUsbCamera() {
        // The device class is miscellaneous, so only this video-class interface marks it as a
        // camera to code that scans interfaces.
        UsbInterface video = new UsbInterface(0, 0, "video", UsbConstants.USB_CLASS_VIDEO, 1, 0);
        UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{video});
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678,
                UsbConstants.USB_CLASS_MISC, 2, 1, "USB", "UVC Camera", "1.00",
                new UsbConfiguration[]{configuration}, "UVC0001", false, false, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "UVC0001";
                    }
                });
        // true grants permission for the device, so UsbManager.hasPermission answers true, which
        // UsbCameraManager checks before choosing it.
        shadowOf((UsbManager) getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, true);
    }

    /** A camera previewing at the given sizes whose JPEG sizes are the first of them and 640x480. */
    private void addBuiltInCamera(String id, int lensFacing, Size... previews) {
        // At least one size is required; an empty previews array throws
        // ArrayIndexOutOfBoundsException here.
        Size preview = previews[0];
        int jpeg = 0x21; // the JPEG format's internal (HAL) value, as the map stores it
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : previews) {
            map.addOutputSize(size);
        }
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                map.addOutputSize(jpeg, preview).addOutputSize(jpeg, new Size(640, 480)).build());
        shadowOf((CameraManager) getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }
}

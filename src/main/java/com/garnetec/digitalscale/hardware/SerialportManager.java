/*
 * Singleton that owns one open serial port, a single worker thread and one reply buffer. send
 * builds the frame from the command table and queues an exchange on the worker. The exchange
 * clears the buffer, writes the frame and waits while the port's receive listener appends bytes.
 * It stops when replyLength says the reply is complete or a second has passed. The bytes are then
 * parsed by command type and delivered on the worker thread.
 */
package com.garnetec.digitalscale.hardware;

import com.garnetec.digitalscale.application.MyApplication;
import com.garnetec.digitalscale.hardware.camera.CameraCmdContants;
import com.garnetec.digitalscale.hardware.scale.CmdReceivedData;
import com.garnetec.digitalscale.hardware.scale.ScaleParamContants;
import com.garnetec.digitalscale.utils.HexUtils;
import com.garnetec.digitalscale.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.f1reking.serialportlib.SerialPortHelper;

/**
 * The serial link to the scale board (Modbus RTU) and the serial camera on the same port. Each
 * command is written, its reply awaited and parsed into a {@link CmdReceivedData}, one at a time
 * on a worker thread, and handed to the command's listener, or else to the registered one.
 * The port is the one set in the preferences, at the configured baud rate; it is opened on first
 * use, and reopened after {@link #colse()}.
 */
public class SerialportManager {

    /** A listener that can be written as a lambda. */
    public interface Callback extends SerialportDataListen {
        /**
         * Implementations only write callback; received forwards to it.
         */
        void callback(CmdReceivedData data);

        @Override
        default void received(CmdReceivedData data) {
            callback(data);
        }
    }

    /**
     * Longest wait for one complete reply; on timeout, the partial reply is parsed as it is.
     */
    private static final long REPLY_TIMEOUT_MS = 1000L;
    /**
     * Null until a port opens, and null again after colse. Each getInstance call made while it is
     * null tries to open the port anew.
     */
    private static SerialportManager instance;

    private final SerialPortHelper port;
    /**
     * One thread runs the exchanges, so only one command is on the wire at a time and replies
     * cannot mix.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Shared between the port's receive listener and the worker. Every access holds its monitor,
     * which also carries the wait and notify.
     */
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    private SerialportDataListen serialportDataListen;

    private SerialportManager(SerialPortHelper port) {
        this.port = port;
        // Each chunk is appended, and the waiting exchange is woken to recheck whether the reply
        // is complete.
        port.setOnDataReceivedListener(data -> {
            synchronized (reply) {
                reply.write(data, 0, data.length);
                reply.notifyAll();
            }
        });
    }

    /** The open port's manager, or null when the port cannot be opened. */
    public static synchronized SerialportManager getInstance() {
        if (instance == null) {
            MyApplication app = MyApplication.getInstance();
            // The device path is /dev/ plus the saved port name, so ttyS1 gives /dev/ttyS1. The
            // baud rate comes from the app configuration.
            String path = "/dev/" + new SPUtils().getScaleCOMName(app);
            SerialPortHelper port = new SerialPortHelper(path, app.getAppConfiguration().getBaudrate());
            // If open fails, no manager is kept and null is returned.
            if (port.open()) {
                instance = new SerialportManager(port);
            }
        }
        return instance;
    }

    public static void registerSerialportDataListen(SerialportDataListen listen) {
        SerialportManager manager = getInstance();
        if (manager != null) {
            // This listener receives the replies of every command sent without its own listener.
            manager.setSerialportDataListen(listen);
        }
    }

    public static void trySend(CmdParamType type) {
        trySend(type, null, null);
    }

    public static void trySend(CmdParamType type, Object param) {
        trySend(type, param, null);
    }

    /** Sends when the port is open; otherwise the command is dropped. */
    public static void trySend(CmdParamType type, Object param, SerialportDataListen listen) {
        SerialportManager manager = getInstance();
        if (manager != null) {
            manager.send(type, param, listen);
        }
    }

    /**
     * The int is boxed to the Object parameter of the private send.
     */
    public void send(CmdParamType type, int param) {
        send(type, param, null);
    }

    public void setSerialportDataListen(SerialportDataListen listen) {
        this.serialportDataListen = listen;
    }

    public synchronized void colse() {
        // Clearing only the current instance lets the next getInstance open a fresh port. This
        // manager's worker accepts no new work after shutdown.
        if (instance == this) {
            instance = null;
        }
        worker.shutdown();
        port.close();
    }

    private void send(CmdParamType type, Object param, SerialportDataListen listen) {
        // The frame is built on the caller's thread, so a wrong param type fails there, before
        // anything is queued.
        byte[] frame = HexUtils.hexToBytes(command(type, param));
        worker.execute(() -> {
            // A reply is always parsed, even a short or empty one after a timeout, and parse
            // decides whether it succeeded.
            CmdReceivedData data = parse(type, frame, exchange(type, frame));
            // The registered listener is read when the reply arrives, not when the command was
            // sent.
            SerialportDataListen target = listen != null ? listen : serialportDataListen;
            if (target != null) {
                target.received(data);
            }
        });
    }

    /** Writes the frame and collects the reply until it is complete or the wait times out. */
    private byte[] exchange(CmdParamType type, byte[] frame) {
        synchronized (reply) {
            // Clearing before writing keeps leftover bytes of an earlier reply from counting
            // toward this one.
            reply.reset();
        }
        port.sendBytes(frame);
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        synchronized (reply) {
            long left;
            // The needed length is recomputed on each wakeup, because a camera reply's length is
            // only known once its header has arrived. wait releases the monitor so the listener
            // can append.
            while (reply.size() < replyLength(type, frame, reply.toByteArray())
                    && (left = deadline - System.currentTimeMillis()) > 0) {
                try {
                    reply.wait(left);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again, and the bytes received so far are returned.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return reply.toByteArray();
        }
    }

    /**
     * Modbus replies have a fixed length. A camera reply gives its data length in its fifth byte;
     * a photo read is followed by the photo and a second five-byte header.
     */
    private static int replyLength(CmdParamType type, byte[] frame, byte[] received) {
        if (!type.name().startsWith("CAMERA_")) {
            // Modbus read replies (function 0x03) are 9 bytes; every other scale command is
            // answered with an 8-byte echo.
            return frame[1] == 0x03 ? 9 : 8;
        }
        if (type == CmdParamType.CAMERA_getPhoto) {
            // Frame bytes 10 to 13 hold the photo length n. The reply is then 5 header bytes, n
            // photo bytes and 5 more header bytes, so n = 4096 expects 4106.
            return 10 + HexUtils.byteArrayToIntWithByteBuffer(Arrays.copyOfRange(frame, 10, 14));
        }
        // Waits for 5 bytes until the header is in, then for 5 plus its length byte; a fifth byte
        // of 0x10 expects 21 bytes.
        return received.length < 5 ? 5 : 5 + (received[4] & 0xFF);
    }

    private static String command(CmdParamType type, Object param) {
        // param must have the type each case casts it to, or a ClassCastException is thrown. Any
        // type not named here builds the camera baud rate command.
        switch (type) {
            case SCALE_getWeight:
                return ScaleParamContants.getWeight();
            case SCALE_getAD:
                return ScaleParamContants.getAD();
            case SCALE_getWrirteProtectClose:
                return ScaleParamContants.getWrirteProtectClose();
            case SCALE_getWrirteProtectOpen:
                return ScaleParamContants.getWrirteProtectOpen();
            case SCALE_getClearpeel:
                return ScaleParamContants.getClearpeel();
            case SCALE_getCancalpeel:
                return ScaleParamContants.getCancalpeel();
            case SCALE_resetAddess:
                return ScaleParamContants.resetAddess((String) param);
            case SCALE_getCalibration:
                return ScaleParamContants.getCalibration();
            case SCALE_getResetFactory:
                return ScaleParamContants.getResetFactory();
            case SCALE_weightCalibration:
                return ScaleParamContants.weightCalibration((Integer) param);
            case SCALE_setScaleBaudtate:
                return ScaleParamContants.setScaleBaudrate((CameraCmdContants.CameraBaudrate) param);
            case SCALE_setScaleInterval:
                return ScaleParamContants.setScaleInterval((Integer) param);
            case CAMERA_getVersion:
                return CameraCmdContants.getVersion();
            case CAMERA_getReset:
                return CameraCmdContants.getReset();
            case CAMERA_takePhoto:
                return CameraCmdContants.takePhoto();
            case CAMERA_getPhotoSize:
                return CameraCmdContants.getPhotoSize();
            case CAMERA_getPhoto:
                return CameraCmdContants.getPhoto((String) param);
            case CAMERA_cleanCache:
                return CameraCmdContants.cleanCache();
            case CAMERA_setCompress:
                return CameraCmdContants.setCompress((CameraCmdContants.Compress) param);
            case CAMERA_setTakePhotoSize:
                return CameraCmdContants.setTakePhotoSize((CameraCmdContants.PhotoSize) param);
            default:
                return CameraCmdContants.setCameraBaudrate((CameraCmdContants.CameraBaudrate) param);
        }
    }

    /**
     * Scale reads carry their value (grams for the weight); scale writes succeed when echoed.
     * Camera replies start 76 00 and the command byte with status 00; the version is text, the
     * photo size the four length bytes as hex (the parameter of the photo read), and the photo
     * its bytes as hex.
     */
    private static CmdReceivedData parse(CmdParamType type, byte[] frame, byte[] bytes) {
        if (!type.name().startsWith("CAMERA_")) {
            if (frame[1] == 0x03) {
                int value = ScaleParamContants.parseCmd(bytes);
                // The two sentinel values from parseCmd mark a bad reply, and then data is null.
                boolean ok = value != -100 && value != -101;
                return new CmdReceivedData(type, ok, ok ? value : null, bytes);
            }
            // A write counts as done only when the reply matches the sent frame byte for byte, so
            // a short or timed-out reply fails.
            return new CmdReceivedData(type, Arrays.equals(frame, bytes), null, bytes);
        }
        // The length check comes first so the header bytes can be read; the third byte must echo
        // the command's own byte.
        boolean ok = bytes.length >= 5 && bytes[0] == 0x76 && bytes[1] == 0x00
                && bytes[2] == frame[2] && bytes[3] == 0x00;
        Object data = null;
        if (ok && type == CmdParamType.CAMERA_getVersion) {
            // The version text is decoded with the platform default charset.
            data = new String(bytes, 5, bytes.length - 5);
        } else if (ok && type == CmdParamType.CAMERA_getPhotoSize) {
            // Only the last four bytes are kept, as the hex string that getPhoto takes as its
            // parameter.
            data = HexUtils.bytesToHex(Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length));
        } else if (ok && type == CmdParamType.CAMERA_getPhoto) {
            // The photo is everything between the leading and trailing five-byte headers, as a
            // StringBuilder of hex.
            data = new StringBuilder(HexUtils.bytesToHex(Arrays.copyOfRange(bytes, 5, bytes.length - 5)));
        }
        return new CmdReceivedData(type, ok, data, bytes);
    }
}

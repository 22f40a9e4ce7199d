/*
 * Answers each frame at once from one shared board. Frames beginning 0x56 0x00 go to the camera.
 * Any other frame must be eight bytes long, addressed to the board and carry a valid CRC, or it
 * gets no reply. Function 03 reads the weight or the count, and 06 writes a register and is echoed
 * back. Settings live only in memory until reset().
 */
package me.f1reking.serialportlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the serial port stand-in: the board on /dev/ttyS0, a weighing scale that speaks Modbus
 * RTU and a serial (VC0706-style) camera. The load on the scale, in grams, is the system property
 * digitalscale.scale.weight, read on every request.
 * <p>
 * Scale registers: 0000-0001 weight (signed 32 bits, low word first), 0002-0003 AD count,
 * 0006 calibration weight, 000C division, 000F address, 0010 baud rate, 0015 tare (1 tare,
 * 2 clear), 0016 calibration (1 zero, 9 factory reset), 0017 write enable. Writes to the
 * calibration and setting registers need write enable on; a refused write answers a Modbus
 * exception.
 */
final class SimulatedScaleBoard {
    static final String PORT = "/dev/ttyS0";
    private static final SimulatedScaleBoard BOARD = new SimulatedScaleBoard();

    private int address;
    private boolean writeEnabled;
    private long zero;
    private double span;
    private long tare;
    private int division;
    private int baudCode;
    private byte[] picture = new byte[0];
    private int pictureWidth;
    private int pictureHeight;
    private int jpegQuality;

    private SimulatedScaleBoard() {
        reset();
    }

    static SimulatedScaleBoard get() {
        return BOARD;
    }

    private void reset() {
        address = 1;
        writeEnabled = false;
        zero = 0;
        span = 1;
        tare = 0;
        division = 1;
        baudCode = 8;
        pictureWidth = 320;
        pictureHeight = 240;
        jpegQuality = 80;
    }

    synchronized byte[] answer(byte[] frame) {
        if (frame.length >= 4 && (frame[0] & 0xFF) == 0x56 && frame[1] == 0) {
            return camera(frame);
        }
        if (frame.length != 8 || (frame[0] & 0xFF) != address || !crcOk(frame)) {
            return null;
        }
        int register = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        int value = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        if (frame[1] == 0x03) {
            // The count is the raw load times ten, not a converter reading. Reads of any other
            // register or length are refused with exception 02.
            long reading = register == 0 ? weight() : register == 2 ? load() * 10 : -1;
            if (reading == -1 || value != 2) {
                return exception(frame, 0x02);
            }
            byte[] reply = {frame[0], 0x03, 0x04, (byte) (reading >> 8), (byte) reading,
                    (byte) (reading >> 24), (byte) (reading >> 16), 0, 0};
            return withCrc(reply);
        }
        if (frame[1] != 0x06) {
            return exception(frame, 0x01);
        }
        if (register == 0x17) {
            writeEnabled = value == 1;
        } else if (register == 0x15 && (value == 1 || value == 2)) {
            tare = value == 1 ? gross() : 0;
        } else if (!writeEnabled) {
            return exception(frame, 0x04);
        } else if (register == 0x16 && value == 1) {
            zero = load();
            tare = 0;
        } else if (register == 0x16 && value == 9) {
            reset();
        } else if (register == 0x06 && value > 0 && load() != zero) {
            span = (double) value / (load() - zero);
        } else if (register == 0x0C && value > 0) {
            division = value;
        } else if (register == 0x0F && value > 0 && value < 248) {
            address = value;
        } else if (register == 0x10) {
            baudCode = value;
        } else {
            return exception(frame, 0x03);
        }
        return frame.clone();
    }

    private static long load() {
        return Long.parseLong(System.getProperty("digitalscale.scale.weight", "0").trim());
    }

    private long gross() {
        return Math.round((load() - zero) * span);
    }

    /** Net weight, rounded to the division. */
    private long weight() {
        return Math.round((double) (gross() - tare) / division) * division;
    }

    private byte[] camera(byte[] frame) {
        int command = frame[2] & 0xFF;
        switch (command) {
            case 0x11:
                return cameraReply(command, "VC0703 1.00".getBytes(StandardCharsets.US_ASCII));
            case 0x26:
                return cameraReply(command, new byte[0]);
            case 0x36:
                if (frame.length > 4 && frame[4] == 0x03) {
                    picture = new byte[0];
                } else {
                    picture = takePicture();
                }
                return cameraReply(command, new byte[0]);
            case 0x34:
                int size = picture.length;
                return cameraReply(command, new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size});
            case 0x32:
                if (frame.length < 14) {
                    return null;
                }
                int offset = toInt(frame, 6);
                int length = toInt(frame, 10);
                byte[] data = Arrays.copyOfRange(picture, Math.min(offset, picture.length), Math.min(offset + length, picture.length));
                byte[] header = cameraReply(command, new byte[0]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(header, 0, header.length);
                out.write(data, 0, data.length);
                out.write(header, 0, header.length);
                return out.toByteArray();
            case 0x31:
                configureCamera(frame);
                return cameraReply(command, new byte[0]);
            default:
                return null;
        }
    }

    /** 0x31 writes: 04/05 01 00 19 xx sets the picture size, 01 01 12 04 xx the compression. */
    private void configureCamera(byte[] frame) {
        if (frame.length == 9 && frame[7] == 0x19) {
            switch (frame[8] & 0xFF) {
                case 0x22: pictureWidth = 160; pictureHeight = 120; break;
                case 0x11: pictureWidth = 320; pictureHeight = 240; break;
                case 0x00: pictureWidth = 640; pictureHeight = 480; break;
                default: pictureWidth = 1024; pictureHeight = 768; break;
            }
        } else if (frame.length == 9 && frame[6] == 0x12) {
            jpegQuality = Math.max(10, 100 - (frame[8] & 0xFF));
        }
    }

    private byte[] takePicture() {
        // Each picture is a plain gray image compressed at the set quality, not a captured frame.
        Bitmap bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
        return out.toByteArray();
    }

    private static byte[] cameraReply(int command, byte[] data) {
        byte[] reply = new byte[5 + data.length];
        reply[0] = 0x76;
        reply[2] = (byte) command;
        reply[4] = (byte) data.length;
        System.arraycopy(data, 0, reply, 5, data.length);
        return reply;
    }

    private static int toInt(byte[] bytes, int from) {
        return ((bytes[from] & 0xFF) << 24) | ((bytes[from + 1] & 0xFF) << 16) | ((bytes[from + 2] & 0xFF) << 8) | (bytes[from + 3] & 0xFF);
    }

    private static byte[] exception(byte[] frame, int code) {
        return withCrc(new byte[]{frame[0], (byte) (frame[1] | 0x80), (byte) code, 0, 0});
    }

    private static boolean crcOk(byte[] frame) {
        int crc = crc(frame, frame.length - 2);
        return (frame[frame.length - 2] & 0xFF) == (crc & 0xFF) && (frame[frame.length - 1] & 0xFF) == (crc >> 8);
    }

    private static byte[] withCrc(byte[] frame) {
        int crc = crc(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16/MODBUS of the first length bytes. */
    private static int crc(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}

/*
 * Converts text and byte arrays to and from uppercase hex strings and reads a big-endian int from
 * bytes. stringToHex encodes the text as UTF-8 before converting it to hex, so a non-ASCII
 * character produces several byte pairs.
 */
package com.garnetec.digitalscale.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class HexUtils {
    public static String stringToHex(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        return bytesToHex(bytes);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // %02X pads to two digits, so byte 10 gives "0A" and -1 gives "FF".
            hexString.append(String.format("%02X", b));
        }
        return hexString.toString();
    }

    /**
     * 将16进制字符串转换为byte数组
     * @param hexString 16进制字符串
     * @return byte数组
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Hex 字符串长度必须为偶数");
        }

        byte[] bytes = new byte[len / 2];
        // Characters are expected to be hex digits; "1A" gives (1 << 4) + 10 = 26.
        for (int i = 0; i < len; i += 2) {
            int high = Character.digit(hexString.charAt(i), 16) << 4;  // 高位为16进制的高4位
            int low = Character.digit(hexString.charAt(i + 1), 16);    // 低位为16进制的低4位
            bytes[i / 2] = (byte) (high + low);  // 合并高低位为一个字节
        }

        return bytes;
    }

    /**
     * 将16进制字符串转换为byte数组
     * @param hexString 16进制字符串
     * @return byte数组
     */
    public static byte[] hexToBytes(StringBuilder hexString) {
        // Accepts a StringBuilder directly and uses the same pairing as the String overload.
        int len = hexString.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Hex 字符串长度必须为偶数");
        }

        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int high = Character.digit(hexString.charAt(i), 16) << 4;  // 高位为16进制的高4位
            int low = Character.digit(hexString.charAt(i + 1), 16);    // 低位为16进制的低4位
            bytes[i / 2] = (byte) (high + low);  // 合并高低位为一个字节
        }

        return bytes;
    }

    /**
     * byte数组转int（大端）
     */
    public static int byteArrayToIntWithByteBuffer(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // Reads only the first four bytes, so {0,0,1,2} gives 258; fewer than four bytes throws
        // BufferUnderflowException.
        return buffer.getInt();
    }
}

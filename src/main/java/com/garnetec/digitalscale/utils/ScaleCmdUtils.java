/*
 * Computes the CRC16-MODBUS checksum, either from raw bytes or from a hex string decoded by
 * hexToBytes. The 16-bit result is formatted as four uppercase hex digits, low byte first, the
 * byte order MODBUS frames use on the wire.
 */
package com.garnetec.digitalscale.utils;

/**
 * 电子秤命令工具类
 */
public class ScaleCmdUtils {
    // CRC16-MODBUS 算法参数
    private static final int POLY = 0xA001;  // 多项式
    private static final int INIT = 0xFFFF;  // 初始值

    /**
     * 计算CRC16-MODBUS校验和
     *
     * @param data 原始字节数据
     * @return 四位大写十六进制字符串，格式为"低字节高字节"
     */
    public static String calculate(byte[] data) {
        // Each byte is XORed into the low 8 bits, then shifted right eight times, XORing in 0xA001
        // whenever a 1 bit falls out. crc stays within 16 bits because it starts at 0xFFFF and
        // only shifts right or XORs with values below 0x10000. Empty input leaves 0xFFFF,
        // formatted as FFFF.
        int crc = INIT;

        for (byte b : data) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x0001) != 0) {
                    crc >>= 1;
                    crc ^= POLY;
                } else {
                    crc >>= 1;
                }
            }
        }

        return toHexString(crc);
    }

    /**
     * 计算CRC16-MODBUS校验和（输入为十六进制字符串）
     *
     * @param hexData 十六进制字符串（空白会被过滤）
     * @return 四位大写十六进制字符串，格式为"低字节高字节"
     */
    public static String calculate(String hexData) {
        if (hexData == null) {
            throw new IllegalArgumentException("十六进制字符串不能为null");
        }

        // Runs the same bitwise loop as the byte[] overload over the decoded bytes; hexToBytes
        // throws for odd length or non-hex characters.
        byte[] bytes = hexToBytes(hexData);
        int crc = INIT;

        for (byte b : bytes) {
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x0001) != 0) {
                    crc >>= 1;
                    crc ^= POLY;
                } else {
                    crc >>= 1;
                }
            }
        }

        return toHexString(crc);
    }

    /**
     * 将 CRC16 整数值转换为四位大写十六进制字符串（低字节高字节格式）
     */
    public static String toHexString(int crc) {
        // Low byte first: crc 0x1234 becomes 3412.
        return String.format("%02X%02X",
                crc & 0xFF,
                (crc >> 8) & 0xFF);
    }

    /**
     * 十六进制字符串转字节数组
     * <p>
     * 功能边界：
     * 1. 空白字符会被过滤
     * 2. 仅支持偶数长度的十六进制字符串
     * 3. 每两个字符转换为一个字节
     *
     * @param hexString 十六进制字符串（如 "03"、"00001234"）
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            throw new IllegalArgumentException("十六进制字符串不能为null");
        }

        // 过滤空白字符
        hexString = hexString.replaceAll("\\s+", "");

        // 长度必须为偶数
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("无效的十六进制长度");
        }

        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            int index = i * 2;
            String byteStr = hexString.substring(index, index + 2);
            // Each pair is read as base 16, so 1b gives 27; a pair that is not hex throws
            // NumberFormatException.
            bytes[i] = (byte) (Integer.parseInt(byteStr, 16) & 0xFF);
        }

        return bytes;
    }
}

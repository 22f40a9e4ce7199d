/*
 * Converts between integers and big-endian byte arrays, hex strings and bit arrays, and joins or
 * reverses byte buffers. The convertTo methods dispatch on a type name string ("int", "short",
 * "byte[]", otherwise a single byte) and use the fixed-width helpers underneath. Encoding and
 * decoding therefore stay high-byte-first throughout.
 */
package com.garnetec.digitalscale.utils;

public class ByteUtil {
    /**
     * 相连接合并数组
     * <p></p>byte[]数组相加合并
     */
    public static byte[] join(byte[] bt1, byte[] bt2) {
        // The result holds bt1 followed by bt2, so {1,2} and {3} give {1,2,3}.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * 大端小端数组转换
     */
    public static byte[] BigToLittleOrLittleToBig(byte[] buffer) {
        byte[] result = new byte[buffer.length];
        // Reverses the order, so {1,2,3} becomes {3,2,1}, which swaps the endianness of a
        // multi-byte value.
        for (int i = buffer.length; i > 0; --i) {
            result[i - 1] = buffer[buffer.length - i];
        }
        return result;
    }


    /**
     * 整形转byte数组(高位在前，低位在后)
     */
    public static byte[] intToByteArray1(int number) {
        byte[] targets = new byte[4];
        // For example, 0x12345678 gives {0x12,0x34,0x56,0x78}.
        targets[0] = (byte) (number >> 24 & 0xFF);
        targets[1] = (byte) (number >> 16 & 0xFF);
        targets[2] = (byte) (number >> 8 & 0xFF);
        targets[3] = (byte) (number & 0xFF);
        return targets;
    }


    /**
     * 整形转byte 二字节 数组(高位在前，低位在后)
     */
    public static byte[] intTo2ByteArray(int number) {
        byte[] targets = new byte[2];
        // Only the low 16 bits are kept, so 0x12345 gives {0x23,0x45}.
        targets[0] = (byte) (number >> 8 & 0xFF);
        targets[1] = (byte) (number & 0xFF);
        return targets;

    }

    /**
     * long型转换为byte数组(高位在前，低位在后)
     */
    public static byte[] longToByteArray1(long number) {
        byte[] index = new byte[8];
        // No mask is needed, because the cast to byte keeps only the low 8 bits of each shift.
        index[0] = (byte) (number >> 56);
        index[1] = (byte) (number >> 48);
        index[2] = (byte) (number >> 40);
        index[3] = (byte) (number >> 32);
        index[4] = (byte) (number >> 24);
        index[5] = (byte) (number >> 16);
        index[6] = (byte) (number >> 8);
        index[7] = (byte) (number >> 0);
        return index;
    }


    /**
     * 将byte转换为一个长度为8的byte数组，数组每个值代表bit
     */
    public static byte[] getBooleanArray(byte b) {
        byte[] array = new byte[8];
        // Fills from the end, so array[7] is the lowest bit and array[0] the highest; 5 gives
        // {0,0,0,0,0,1,0,1}. Sign extension from the shift does not matter, because exactly eight
        // bits are read.
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b = (byte) (b >> 1);
        }
        return array;
    }

    /**
     * byte[]数组转16进制，位数不足自动补0
     */
    public static String byte2hex(byte[] buffer) {
        String h = "";
        String temp = "";
        for (int i = 0; i < buffer.length; i++) {
            // The 0xFF mask stops negative bytes turning into "ffffffxx"; -1 gives "FF" and 10
            // gives "0A" after padding.
            temp = Integer.toHexString(buffer[i] & 0xFF).toUpperCase();
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            h = h + temp;
        }
        return h;
    }

    /**
     * 将String hex 转byte[]
     */
    public static byte[] hex2byte(String hexString) {
        if (hexString == null) {
            return null;
        }
        hexString = hexString.trim();
        int length = hexString.length();
        // Null, empty or odd-length input returns null rather than throwing.
        if (length == 0 || length % 2 != 0) {
            return null;
        }

        byte[] bytes = new byte[length / 2];
        try {
            for (int i = 0; i < hexString.length(); i++) {
                // Each step reads two characters, and the extra i++ skips past the second. Any
                // non-hex pair makes decode throw, and the whole result becomes null.
                byte value = (byte) Integer.decode("0x" + hexString.substring(i, i + 2)).intValue();
                bytes[i / 2] = value;
                i++;
            }

        } catch (Exception e) {
            return null;
        }
        return bytes;
    }


    /**
     * byte[] 数组转Int 高到低
     */
    public static int byte2Int(byte... bytes) {
        int result = 0;
        byte index = 0;
        for (int i = 0; i < bytes.length; i++) {
            index++;
            // Each byte is shifted by its distance from the end, so {0x01,0x02} yields 0x0102 =
            // 258.
            result += (bytes[i] & 0xff) << ((bytes.length - index) * 8);
        }
        return result;
    }


    public static Object convertToValue(String type, byte[] arr) {
        switch (type) {
            case "int":
                return byte2Int(arr);
            case "short":
                return byte2Short(arr);
            case "byte[]":
                return arr;
            default:
                // Any other type name returns only the first byte, boxed.
                return arr[0];
        }
    }

    /**
     * object转字节数组
     */
    public static byte[] convertToByteArr(String type, Object value, int length) {
        switch (type) {
            case "byte[]":
                // byte[] values pass through unchanged, or become a zeroed array of the given
                // length when null.
                return value == null ? new byte[length] : (byte[]) value;
        }
        long longValue = 0;
        try {
            // A value that is null or not a whole number leaves longValue at 0, giving all-zero
            // bytes.
            longValue = Long.valueOf(value.toString());
        } catch (Exception e) {

        }
        byte[] newValue = new byte[length];
        for (int i = 0; i < length; i++) {
            // Writes the low length bytes high-first and drops any higher bytes; length 2 and
            // "258" give {0x01,0x02}.
            int offset = (length - 1 - i) * 8;
            newValue[i] = (byte) ((longValue >> offset) & 0xFF);
        }
        return newValue;
    }

    public static String convertToString(String type, Object value, int length) {
        switch (type) {
            case "byte[]":
                // byte[] values are shown as uppercase hex; all other types use toString.
                return byte2hex((byte[]) value);
        }
        return value.toString();
    }

    /**
     * 高到低
     */
    private static short byte2Short(byte[] bytes) {
        short result = 0;
        byte index = 0;
        for (int i = 0; i < bytes.length; i++) {
            index++;
            result += (bytes[i] & 0xff) << ((bytes.length - index) * 8);
        }
        return result;
    }


    /**
     * 将两字节数的无符号扩展short，转换成byte[]，高到低，bytes[0]是高位
     */
    public static byte[] unsignedShortToByte2(int x) {
        byte[] b = new byte[2];
        b[0] = (byte) ((x >> 8) & 0xFF);
        b[1] = (byte) (x & 0xFF);
        return b;
    }

    /**
     * 将三字节数的无符号扩展ByThree，转换成byte[]，高到低，bytes[0]是高位
     */
    public static byte[] unsignedShortToByte3(int x) {

        byte[] b = new byte[3];
        // For example, 0x010203 gives {1,2,3}; bits above 24 are dropped.
        b[0] = (byte) ((x >> 16) & 0xFF);
        b[1] = (byte) ((x >> 8) & 0xFF);
        b[2] = (byte) (x & 0xFF);
        return b;
    }

    /**
     * Int to byte
     */
    public static byte intToByte(int i) {
        return (byte) (i & 0xff);
    }
}

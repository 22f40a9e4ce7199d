/*
 * Builds hex command strings for a scale spoken to over Modbus RTU, and decodes its weight
 * replies. Each builder joins a fixed hex prefix, any argument as hex digits, and the check string
 * from ScaleCmdUtils.calculate, giving a full frame as text. hexStringToByteArray turns that text
 * into bytes, and parseCmd checks and decodes a reply.
 */
package com.garnetec.digitalscale.hardware.scale;

import com.garnetec.digitalscale.hardware.camera.CameraCmdContants;
import com.garnetec.digitalscale.utils.HexUtils;
import com.garnetec.digitalscale.utils.ScaleCmdUtils;

/**
 * 秤采用Modbus协议(RTU)
 * 发送硬件串口通讯指令
 *
 */
public class ScaleParamContants {
    /**
     * Leading byte of the frames from the first six builders; the later builders hard-code 01 in
     * their prefixes.
     */
    private static final String DEVICE_ID = "01";

    //主机读取重量数据
    public static String getWeight() {
        String cmd = DEVICE_ID + "03000000" + "02";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //读取AD指令
    public static String getAD() {
        String cmd = DEVICE_ID + "0300020002";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //闭开防写
    public static String getWrirteProtectClose() {
        String cmd = DEVICE_ID + "06001700" + "01";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //打开防写
    public static String getWrirteProtectOpen() {
        String cmd = DEVICE_ID + "06001700" + "00";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //去皮指令
    public static String getClearpeel() {
        String cmd = DEVICE_ID + "06001500" + "01";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //取消去皮指令
    public static String getCancalpeel() {
        String cmd = DEVICE_ID + "06001500" + "02";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //发送重置地址指令
    public static String resetAddess(String address) {
        // address is appended as given, so it must already be hex text; nothing converts or pads
        // it.
        String cmd = "0106000F" + address;
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //发送校准指令
    public static String getCalibration() {
        String cmd = "01060016" + "0001";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //发送恢复出厂设置指令
    public static String getResetFactory() {
        String cmd = "01060016" + "0009";
        return cmd + ScaleCmdUtils.calculate(cmd);
    }

    //发送重量校准指令  根据用户指定的实际重量校准  例发厂校准指令为  010600060320
    public static String weightCalibration(int weight) {
        // 将十进制数字转换为十六进制
        String cmd = "01060006";
        String hexString = Integer.toHexString(weight).toUpperCase();
        // Left-pads to four hex digits: weight 800 gives 320, then 0320, so the body is
        // 010600060320 before the check string. Values above 65535 give more digits and negatives
        // give eight, since nothing truncates.
        while (hexString.length() < 4) {
            hexString = "0" + hexString;
        }
        cmd += hexString;
        cmd += ScaleCmdUtils.calculate(cmd);
        return cmd;
    }

    //发送秤配置波特率指令  传参为支持枚举列表的波特率
    public static String setScaleBaudrate(CameraCmdContants.CameraBaudrate baudrate) {
        // Any constant not matched below keeps 0003; a null baudrate makes the switch throw
        // NullPointerException.
        String baudrateStr = "0003";
        switch (baudrate) {
            case Baudrate_19200:
                baudrateStr = "0004";
                break;
            case Baudrate_38400:
                baudrateStr = "0006";
                break;
            case Baudrate_57600:
                baudrateStr = "0007";
                break;
            case Baudrate_115200:
                baudrateStr = "0008";
                break;
        }
        String cmd = "01060010";
        cmd += baudrateStr;
        cmd += ScaleCmdUtils.calculate(cmd);
        return cmd;
    }

    //发送秤配置灵敏度指令
    public static String setScaleInterval(int interval) {
        // 将十进制数字转换为四位十六进制
        String hexString = String.format("%04X", interval & 0xFFFF);
        // The mask above keeps the low 16 bits, so this is always four hex digits: 10 gives 000A,
        // -1 gives FFFF.
        String cmd = "0106000C";
        cmd += hexString;
        cmd += ScaleCmdUtils.calculate(cmd);
        return cmd;
    }


    /**
     * Two hex characters make one byte, high nibble first: 0A1F gives {0x0A, 0x1F}. An odd length
     * makes the last charAt(i + 1) throw StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return bytes;
    }

    public static int parseCmd(byte[] cmd) {
        // Nine bytes are needed to reach the check bytes at indexes 7 and 8; bytes after that are
        // ignored.
        if (cmd.length < 9) {
            return -100;
        }
        Integer addr = new Integer(cmd[0]);
        Integer b0 = new Integer(cmd[3]);
        Integer b1 = new Integer(cmd[4]);
        Integer b2 = new Integer(cmd[5]);
        Integer b3 = new Integer(cmd[6]);

        //校验CRC
        String formatted = ScaleCmdUtils.calculate(new byte[]{cmd[0], cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6]});
        // The check over bytes 0 to 6 is compared as hex text with bytes 7 and 8; a mismatch
        // returns -101.
        String crc = HexUtils.bytesToHex(new byte[]{cmd[7], cmd[8]});
        if (!formatted.equals(crc)) {
            return -101;
        }
        //解析重量
        int num = HexUtils.byteArrayToIntWithByteBuffer(new byte[]{cmd[5], cmd[6], cmd[3], cmd[4]});
        // The bytes go in the order 5, 6, 3, 4, so the pair at indexes 5 and 6 leads the value.
        return num;
    }
}

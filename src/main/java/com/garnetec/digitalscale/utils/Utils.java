/*
 * Decodes 20-character hex frames into 24-bit integer readings, and extracts a single byte from a
 * hex string.
 */
package com.garnetec.digitalscale.utils;

import java.nio.charset.StandardCharsets;

public class Utils {
    public static int parseAD(String a) {
        // Only frames that lack the AA header or the FF trailer are decoded; frames having both,
        // which parseWeight accepts, give -1.
        if (a != null && a.length() == 20) {
            if (!a.substring(0, 2).equals("AA") || !a.substring(18, 20).equals("FF")) {
                String temperature1H = a.substring(8, 10);
                String temperature1L = a.substring(10, 12);
                String temperature2H = a.substring(12, 14);
                // Bytes 4 to 6 (chars 8 to 13) are summed, and the sum must equal bytes 7 and 8
                // read as a big-endian 16-bit number. Example: data 01 02 03 with checksum 00 06
                // passes and returns 0x010203 = 66051.
                int checksum = Integer.parseInt(temperature1H, 16) + Integer.parseInt(temperature1L, 16) + Integer.parseInt(temperature2H, 16);
                String checksumH = a.substring(14, 16);
                String checksumL = a.substring(16, 18);
                int checksumValue = (Integer.parseInt(checksumH, 16) << 8) + Integer.parseInt(checksumL, 16);
                if (checksumValue == checksum) {
                    return (Integer.parseInt(temperature1H, 16) << 16) + (Integer.parseInt(temperature1L, 16) << 8) + Integer.parseInt(temperature2H, 16);
                }
                return -1;
            }
            return -1;
        }
        // -1 also covers null or wrong-length input; a non-hex character throws
        // NumberFormatException instead.
        return -1;
    }

    public static int parseWeight(String data) {
        if (data != null && data.length() == 20) {
            String frameHeader = data.substring(0, 2);
            String protocolFlag = data.substring(18, 20);
            if (frameHeader.equals("AA") && protocolFlag.equals("FF")) {
                // A type byte of 01 yields -1; any other type returns bytes 4 to 6 as a big-endian
                // value from 0 to 16777215.
                String fosType = data.substring(6, 8);
                String adc1H = data.substring(8, 10);
                String adc1M = data.substring(10, 12);
                String adc1L = data.substring(12, 14);
                Integer.parseInt(adc1H, 16);
                Integer.parseInt(adc1M, 16);
                Integer.parseInt(adc1L, 16);
                String adc2H = data.substring(14, 16);
                String adc2L = data.substring(16, 18);
                Integer.parseInt(adc2H, 16);
                Integer.parseInt(adc2L, 16);
                int adc2HighL = (Integer.parseInt(adc1H, 16) << 16) + (Integer.parseInt(adc1M, 16) << 8) + Integer.parseInt(adc1L, 16);
                return fosType.equals("01") ? -1 : adc2HighL;
            }
            // A bad header or trailer, null input or a wrong length all return 0.
            return 0;
        }
        return 0;
    }

    public static void stringToHex(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02X", b));
        }
    }

    public static String getbyte(String data, int byteNum) {
        // byteNum counts from 1: byteNum 2 on AA0B reads chars 2 and 3 and gives 0B, reformatted
        // as two uppercase digits.
        return String.format("%02X", Integer.parseInt(data.substring(byteNum * 2 - 2, byteNum * 2), 16));
    }
}

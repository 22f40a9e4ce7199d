package com.ndk.face;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the face SDK's native licence library, which is not available here. It licenses
 * nothing: checkLicense always refuses, and the package name it encodes matches no model key.
 * loadAIModel/releaseAIModel encode a value reversibly (hex of its UTF-8 bytes), so the counters
 * the SDK stores with them read back.
 */
public class FaceAIModelInterface {

    public static boolean checkLicense(String key) {
        return false;
    }

    public static String loadAIModel(String value) {
        StringBuilder hex = new StringBuilder();
        if (value != null) {
            for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
                hex.append(String.format("%02x", b));
            }
        }
        return hex.toString();
    }

    public static String releaseAIModel(String encoded) {
        byte[] bytes = new byte[encoded.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(encoded.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

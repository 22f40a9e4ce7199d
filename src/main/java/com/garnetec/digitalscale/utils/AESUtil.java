package com.garnetec.digitalscale.utils;

/**
 * The settings file's name for {@link AESUtils}.
 */
public class AESUtil {
    public static String decrypt(String encrypted) {
        return AESUtils.decrypt(encrypted);
    }
}

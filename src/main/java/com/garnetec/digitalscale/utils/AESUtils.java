/*
 * Encrypts and decrypts short strings with AES in CBC mode with PKCS5 padding, passing ciphertext
 * as Base64 without line breaks. The key and IV are each the MD5 digest of a fixed string,
 * computed once when the class loads, so every call and every run uses the same pair. Both
 * directions catch every failure and return an empty string instead of throwing.
 */
package com.garnetec.digitalscale.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of short texts kept on the device (the equipment number in the preferences,
 * an encrypted settings file), as Base64.
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * An MD5 digest is 16 bytes, which gives a 128-bit AES key and an IV of exactly one block.
     */
    private static final byte[] KEY = md5("com.garnetec.digitalscale.key");
    private static final byte[] IV = md5("com.garnetec.digitalscale.iv");

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // A null text throws inside the try and also ends here as an empty string.
            return "";
        }
    }

    /** The plain text, or "" when the input is empty or not a text this class encrypted. */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // trim removes surrounding whitespace, such as a trailing newline in a stored value,
            // before Base64 decoding.
            byte[] out = cipher.doFinal(Base64.decode(encrypted.trim(), Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // This runs while the static fields initialise, so a failure here makes the class
            // itself unusable.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Computes MD5 digests of text and files as lower-case hex, and HMAC values of text. md5String and
 * md5sum both run the bytes through a fresh MessageDigest from md5() and format the result with
 * toHex. For md5sum, digestBytes reads the file in 8192-byte blocks, so a large file never has to
 * fit in memory.
 */
package com.lorvelix.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 of texts and files, and HMAC signatures.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes; null gives null.
     */
    public static String md5String(String text) {
        if (text == null) {
            return null;
        }
        return toHex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The file's MD5 bytes, or null when it can't be read.
     */
    public static byte[] digestBytes(String filePath) {
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the file, or "" when it can't be read.
     */
    public static String md5sum(String filePath) {
        byte[] digest = digestBytes(filePath);
        return digest == null ? "" : toHex(digest);
    }

    /**
     * The algorithm name picks both the Mac and the key's algorithm, so the result follows
     * whatever name is passed, not only HmacSHA1. Key and data are read as UTF-8, and the raw
     * bytes are returned.
     */
    public static byte[] getHmacSHA1(String algorithm, String data, String key) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static MessageDigest md5() {
        try {
            // A fresh instance is made per call, since a MessageDigest holds running state.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this is not expected to occur.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two hex digits, high nibble first: -1 (0xFF) gives "ff" and 10 gives
            // "0a". The & 0xF drops the sign bits that >> carries in for negative bytes.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

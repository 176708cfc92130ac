package com.code.library.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * SHA 摘要: the digest of a string with the named algorithm ("SHA-1", "SHA-256"...), as lower-case hex.
 */
public class ShaEncryUtils {

    public static String shaEncry(String input, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

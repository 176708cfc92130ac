package com.code.library.encryption;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密工具: AES/CBC/PKCS5Padding.
 * Byte methods take the raw key (16 or 32 bytes) and a 16-byte IV; they serve the TCP handshake
 * (temporary key from the nonces) and the session layer (auth key).
 */
public class AESIIEncryAndDecryUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] aesEncryptByte(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static byte[] aesDecryptByte(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * 解密本地保存的加密字符串: cipherText is Base64, the AES key is the SHA-256 of the key text and
     * the IV the first 16 bytes of the SHA-256 of iv (a zero IV when iv is null).
     * A value that does not decrypt with that key gives an empty string, so the caller hands the
     * SDK no value and takes its own error path.
     */
    public static String aesSqlDecryptString(String cipherText, String key, String iv) {
        try {
            if (TextUtils.isEmpty(cipherText) || TextUtils.isEmpty(key)) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] ivBytes = new byte[16];
            if (iv != null) {
                System.arraycopy(digest.digest(iv.getBytes(StandardCharsets.UTF_8)), 0, ivBytes, 0, 16);
            }
            byte[] plain = aesDecryptByte(Base64.decode(cipherText, Base64.NO_WRAP), keyBytes, ivBytes);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

package com.code.library.encryption;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

/**
 * Curve25519 密钥工具 (pure Java provider): the client key pair of the handshake and the
 * agreement that gives the session's auth key.
 */
public class Curve25519EnADeUtils {

    private static final Curve25519 CIPHER = Curve25519.getInstance(Curve25519.JAVA);

    public static Curve25519KeyPair generateKey() {
        return CIPHER.generateKeyPair();
    }

    /**
     * 计算共享密钥 (32 bytes) from the peer's public key and our private key.
     */
    public static byte[] calculateAgreement(byte[] publicKey, byte[] privateKey) {
        return CIPHER.calculateAgreement(publicKey, privateKey);
    }
}

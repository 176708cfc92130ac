package com.code.library.utils;

import java.security.MessageDigest;

/**
 * 握手临时密钥: the temporary AES key and IV of the DC handshake, made from the client nonce and
 * the server nonce. They encrypt the server's and the client's Curve25519 public keys and stay
 * unchanged until the next DC response.
 * tmp_aes_key = SHA-256(client_nonce + server_nonce) (32 bytes);
 * tmp_aes_iv = first 16 bytes of SHA-256(server_nonce + client_nonce).
 */
public class TcpMesUtils {

    private static byte[] tmp_aes_key;
    private static byte[] tmp_aes_iv;

    public static synchronized void createTmpAesKey(byte[] clientNonce, byte[] serverNonce) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(clientNonce);
        digest.update(serverNonce);
        tmp_aes_key = digest.digest();
        digest.update(serverNonce);
        digest.update(clientNonce);
        byte[] ivHash = digest.digest();
        tmp_aes_iv = new byte[16];
        System.arraycopy(ivHash, 0, tmp_aes_iv, 0, 16);
    }

    public static byte[] getTmp_aes_key() {
        return tmp_aes_key;
    }

    public static byte[] getTmp_aes_iv() {
        return tmp_aes_iv;
    }
}

/*
 * Checks the handshake step in which the server's Curve25519 public key arrives encrypted and
 * signed. The test derives the key and IV from SHA-256 of both nonces, then encrypts a fresh
 * public key with them. It expects the values that createAESKey stored in TcpMesUtils to decrypt
 * it. RsaSignature.doCheck must accept the true signature and refuse a changed signature or a
 * different key.
 */
package com.code.library.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.TcpMesUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

/**
 * Step 4 of the handshake: the server key sent under the nonce key, signed with the project's RSA key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandshakeTest {

    private static byte[] sign(byte[] content) throws Exception {
        // Reads the PEM file relative to the working directory. It strips the armour lines and all
        // whitespace, then decodes the Base64 body as a PKCS#8 RSA private key.
        String pem = new String(Files.readAllBytes(Paths.get("stubs/server/keys/server_rsa_private.pem")), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(content);
        return signature.sign();
    }

    @Test
    public void serverKeyDecryptsWithNonceKeyAndOnlyItsSignaturePasses() throws Exception {
        byte[] clientNonce = NettyMsgUtils.getInstance(new Gson()).randomCrcnoce(32);
        byte[] serverNonce = NettyMsgUtils.getInstance(new Gson()).randomCrcnoce(32);
        // Stores the client's key and IV derived from the two nonces, which the test reads back
        // through TcpMesUtils.
        NettyMsgUtils.getInstance(new Gson()).createAESKey(clientNonce, serverNonce);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(serverNonce);
        sha.update(clientNonce);
        // The IV is the first 16 bytes of SHA-256 over serverNonce then clientNonce. digest()
        // resets the MessageDigest, so the key hash that follows starts empty.
        byte[] iv = Arrays.copyOf(sha.digest(), 16);
        sha.update(clientNonce);
        sha.update(serverNonce);
        // The key is the full 32-byte SHA-256 over the nonces in the opposite order, clientNonce
        // then serverNonce.
        byte[] key = sha.digest();
        byte[] serverPub = Curve25519EnADeUtils.generateKey().getPublicKey();

        byte[] sent = AESIIEncryAndDecryUtils.aesEncryptByte(serverPub, key, iv);
        byte[] received = AESIIEncryAndDecryUtils.aesDecryptByte(sent, TcpMesUtils.getTmp_aes_key(), TcpMesUtils.getTmp_aes_iv());
        assertArrayEquals(serverPub, received);

        byte[] sign = sign(serverPub);
        assertTrue(RsaSignature.doCheck(received, sign));
        byte[] wrongSign = sign.clone();
        // Flipping one bit of the signature must make the check fail.
        wrongSign[10] ^= 1;
        assertFalse(RsaSignature.doCheck(received, wrongSign));
        // A valid signature checked against a different public key must fail too.
        assertFalse(RsaSignature.doCheck(Curve25519EnADeUtils.generateKey().getPublicKey(), sign));
    }
}

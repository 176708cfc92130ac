package com.code.library.encryption;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA 验签: the server signs its Curve25519 public key with its RSA private key (SHA256withRSA);
 * the client checks that signature with the public key below.
 */
public class RsaSignature {

    // The server's RSA public key (X.509, Base64). Its private key is kept by the server only.
    private static final String SERVER_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmkl1GdcUC/v4UyNaiPyuaoD58bYUsy3t4KILhV/YThtZO7wo"
                    + "3PfebK5x06U3YWWjHHZ8gMm/2ds+YfzLntGGBKGqcaVrzy3Fpzvlwpp+uw4v5neT99mjiL8Q+SiK19LiSL+B3hLF"
                    + "/ScCCRPm4onpYc0MjxenBnk9uKpmyBxCJunIDc0veHV0LyYawRcnCWnunjQL8N0OhWkZXIWciQ3KvkwMEnI1Ji26"
                    + "A0XrlZTdJWAb/+LBLN3ocWOL19hMsrKBIrK6ugSh4RsDijGiLdU3qzV5/8WbU+ByXVd/oedZpVgNR9IR4XGDPnli"
                    + "hHVjE3kVjzPpIP7sRGED6SPI8KuiYwIDAQAB";

    private static final String SIGN_ALGORITHMS = "SHA256withRSA";

    /**
     * @param content 原始数据
     * @param sign    签名
     * @return true when sign is the server's signature of content
     */
    public static boolean doCheck(byte[] content, byte[] sign) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.NO_WRAP)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            signature.update(content);
            return signature.verify(sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

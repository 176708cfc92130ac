// Stand-in backend (stands in for the app's chat server): the RSA private key that signs the
// server's Curve25519 key in the handshake; its public half is built into the app (RsaSignature).
// Read from -Dstub.key, else stubs/server/keys/server_rsa_private.pem found from the working
// directory upwards.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

final class Keys {

    private static final String KEY_PATH = "stubs/server/keys/server_rsa_private.pem";
    private static PrivateKey key;

    private Keys() {
    }

    static synchronized PrivateKey serverPrivateKey() throws Exception {
        if (key == null) {
            String pem = new String(Files.readAllBytes(keyFile().toPath()), StandardCharsets.US_ASCII);
            String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
        }
        return key;
    }

    private static File keyFile() {
        String prop = System.getProperty("stub.key");
        if (prop != null) {
            return new File(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, KEY_PATH);
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException(KEY_PATH + " not found from " + System.getProperty("user.dir"));
    }
}

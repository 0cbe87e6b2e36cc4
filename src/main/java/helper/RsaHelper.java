package helper;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA (PKCS#1 v1.5) with the gateway's public key, given as Base64 X.509 text with or without PEM lines. */
public class RsaHelper {
    public byte[] RSAEncrypt(String plain, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    public static PublicKey loadPublicKey(String key) throws GeneralSecurityException, IOException {
        String b64 = String.valueOf(key).replaceAll("-----[A-Z ]+-----|\\s", "");
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(b64, Base64.DEFAULT)));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}

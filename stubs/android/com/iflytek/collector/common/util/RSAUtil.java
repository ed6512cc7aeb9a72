/* Stand-in for the analytics collector SDK's RSA helper (RSAUtil): reads an X.509 public key given
 * as Base64 text (PEM armour lines allowed) and encrypts with RSA/ECB/PKCS1Padding. Only the
 * members the SDK's in-tree code (Encrypter) calls. */
package com.iflytek.collector.common.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtil {

    private RSAUtil() {
    }

    public static PublicKey loadPublicKey(String key) throws Exception {
        String base64 = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static byte[] encryptByPublicKey(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}

package com.zendetra.landlordmanage.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts and signs request bodies with the app's RSA private key (PKCS#8, Base64). The output is
 * URL-safe Base64 without line breaks, so it can stand in a form body as it is.
 */
public class RSAUtil {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final int BASE64_FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;

    private static PrivateKey getPrivateKey(String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
    }

    /**
     * The UTF-8 bytes of data are encrypted in blocks of (key size - 11) bytes, PKCS#1 padding.
     */
    public static String encryptByPrivateKey(String data, String privateKey) throws Exception {
        PrivateKey key = getPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int blockSize = ((RSAPrivateCrtKey) key).getModulus().bitLength() / 8 - 11;
        byte[] bytes = data.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < bytes.length; offset += blockSize) {
            out.write(cipher.doFinal(bytes, offset, Math.min(blockSize, bytes.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), BASE64_FLAGS);
    }

    /**
     * Signs the UTF-8 bytes of data (the cipher text, as the callers use it).
     */
    public static String sign(String data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(getPrivateKey(privateKey));
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), BASE64_FLAGS);
    }
}

package com.autonavi.foundation.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as Base64 X.509 text.
 */
public class RSA {
    /** Encrypts the text (UTF-8, PKCS#1 padding) and returns the result as Base64. */
    public static String encryptByPublicKey(String data, String publicKey) throws GeneralSecurityException {
        // A null or empty key is refused before any decoding.
        if (publicKey == null || publicKey.length() == 0) {
            throw new GeneralSecurityException("no public key");
        }
        byte[] keyBytes;
        try {
            // Malformed Base64 is rethrown as GeneralSecurityException, so callers catch a single
            // type.
            keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding takes at most the key size minus 11 bytes, e.g. 245 bytes of UTF-8 for a
        // 2048-bit key. Base64.DEFAULT adds line breaks.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }
}

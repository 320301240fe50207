/*
 * Both DES entry points share one private helper that takes the cipher mode, and every checked JCA
 * exception is rethrown unchecked as IllegalStateException.
 */
package com.aspose.threed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-1 of a text (UTF-8) and DES in CBC mode with PKCS#5 padding.
 */
final class CryptoUtils {
    static byte[] sha1(String value) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] desEncrypt(byte[] data, byte[] key, byte[] iv) {
        return des(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    static byte[] desDecrypt(byte[] data, byte[] key, byte[] iv) {
        return des(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] des(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The IV must be 8 bytes, the DES block size, and a bad key or IV fails in init and
            // comes out as IllegalStateException; a new Cipher is made on each call.
            cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(iv));
            // On decryption, input whose padding does not check out throws BadPaddingException,
            // which also comes out as IllegalStateException.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

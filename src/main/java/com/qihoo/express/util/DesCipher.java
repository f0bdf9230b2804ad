/*
 * Encrypts and decrypts byte arrays with DES using one fixed key. Each call builds a fresh Cipher,
 * and any failure is logged and turned into a null result.
 */
package com.qihoo.express.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key the server shares: sent fields (permit code, file url,
 * name, thumb, title) and the upload answer. Returns null when the bytes cannot be processed.
 */
public final class DesCipher {
    private static final byte[] KEY = "YOUR_DES".getBytes();

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            // PKCS5 padding rounds encrypted output up to the next multiple of 8, so 10 bytes
            // become 16 and 8 bytes also become 16.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.error("DesCipher", e.toString());
            return null;
        }
    }

    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }
}

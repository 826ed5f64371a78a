package com.lorvoria.apache.commons.httpclient;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES on single 8-byte blocks (ECB, no padding), as the authentication dialog uses it to keep
 * remembered passwords encrypted.
 */
public class LorvoriaDES {

    private javax.crypto.SecretKey _key;

    public void setKey(byte[] key) {
        try {
            _key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Bad DES key: " + e.getMessage());
        }
    }

    public byte[] encrypt(byte[] block) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, block);
    }

    public byte[] decrypt(byte[] block) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, block);
    }

    private byte[] run(int mode, byte[] block) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, _key);
        return cipher.doFinal(block);
    }
}

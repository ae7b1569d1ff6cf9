/*
 * Encrypts and decrypts strings with AES under the key from configuration. Both public methods go
 * through one crypt helper, which wraps any cipher failure in the checked EncryptionException.
 * Ciphertext is passed around as base64 text.
 */
package com.ixroto.gz.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 密码的 AES 加解密，密文为 base64 文本，密钥取自配置 cipher.key（16、24 或 32 字节）
 */
@Component
public class CipherUtil {
    @Value("${cipher.key}")
    private String key;

    public String encrypt(String text) throws EncryptionException {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Malformed base64 fails in the decoder before crypt runs, so it raises
     * IllegalArgumentException rather than EncryptionException.
     */
    public String decrypt(String text) throws EncryptionException {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /**
     * A new Cipher is built on every call, so the bean keeps no cipher state between calls. A key
     * whose UTF-8 form is not 16, 24 or 32 bytes makes init throw, and that reaches callers as
     * EncryptionException.
     */
    private byte[] crypt(int mode, byte[] data) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    public static class EncryptionException extends Exception {
        public EncryptionException(Throwable cause) {
            super(cause);
        }
    }
}

/*
 * Decrypts password-protected data: the leading salt and the password derive an AES key by PBKDF2,
 * the following IV sets up GCM, and one doFinal call decrypts and checks the rest. Any JCA
 * failure, including a tag mismatch from a wrong password or altered data, comes back as a
 * CryptoException.
 */
package app.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM with a key derived from the password by PBKDF2-HMAC-SHA256 (10000 rounds).
 * Data layout: 16-byte salt, 12-byte IV, then the ciphertext with its 16-byte tag.
 */
public class DefaultPasswordCipher implements PasswordCipher {
    static final int SALT_LENGTH = 16;
    static final int IV_LENGTH = 12;
    static final int ITERATIONS = 10000;

    @Override
    public byte[] decrypt(byte[] data, char[] password) throws CryptoException {
        // The data must be longer than salt plus IV (28 bytes). A 29-byte input passes this check
        // but fails at doFinal, because it is shorter than the tag.
        if (data == null || password == null || data.length <= SALT_LENGTH + IV_LENGTH)
            throw new CryptoException("Nothing to decrypt");
        try {
            byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(data, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            // For 60 bytes of data, the ciphertext starts at offset 28 and is 32 bytes long: 16
            // plaintext bytes and the 16-byte tag.
            return cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Decryption failed", e);
        }
    }
}

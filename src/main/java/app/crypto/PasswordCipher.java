package app.crypto;

/** Decrypts data that was encrypted with a password. */
public interface PasswordCipher {
    byte[] decrypt(byte[] data, char[] password) throws CryptoException;
}

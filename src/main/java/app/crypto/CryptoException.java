package app.crypto;

/** A decryption that could not be done: bad data, wrong password or missing algorithm. */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}

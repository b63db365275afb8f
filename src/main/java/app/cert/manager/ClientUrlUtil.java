package app.cert.manager;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bramevel.mcpsdk.utils.Methods;

import app.crypto.CryptoException;
import app.crypto.DefaultPasswordCipher;
import app.crypto.PasswordCipher;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ClientUrlUtil {
    private static ClientUrlUtil instance; // Singleton instance
    private transient PasswordCipher cipher; // Class which contains decryption logic
    private transient char[] password; // Password used in decryption

    private static final byte[] iv = "*b^4%&v67H#C6*%6".getBytes();

    private static final byte[] salt = "SALT_PLACEHOLDER".getBytes();

    private ClientUrlUtil() {
    }

    /**
     * Get the singleton instance of ClientUrlUtil class
     *
     * @return the instance of ClientUrlUtil
     */
    public static ClientUrlUtil getInstance() {
        if (instance == null) {
            instance = new ClientUrlUtil();
        }
        return instance;
    }

    /**
     * Compute SHA-256 cryptographic hash of the last 20 characters of a key,
     * the ASCII codes of the secret and the secret. The first half of the
     * lowercase hash is reversed and returned.
     *
     * @param key
     *            the cryptographic key
     * @param secret
     *            the secret
     * @return the reversed first half of the hash
     */
    public static String computeKeyHash(String key, String secret) {
        int keyLimit = 20;
        if (key.length() > keyLimit) {
            key = key.substring(key.length() - keyLimit);
        }
        String backDoor = key + toAsciiCodes(secret) + secret;
        String hash = Methods.sha256Hex(backDoor).toLowerCase(Locale.ENGLISH);

        return new StringBuilder(hash.substring(0, hash.length() / 2)).reverse().toString();
    }

    /**
     * Convert the byte array to HEX string
     *
     * @param bytes
     *            the bytes data
     * @return the hex representation of the bytes data
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null)
            return null;

        String hexDigits = "0123456789ABCDEF";
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            hex.append(hexDigits.charAt((b & 0xF0) >> 4)).append(hexDigits.charAt(b & 0x0F));
        }
        return hex.toString();
    }

    /**
     * Decrypt the encrypted data using AES algorithm using a secret key derived from
     * the secret and SHA-256 algorithm
     *
     * @param dat
     *            the encrypted data
     * @param secret
     *            the secret the key is derived from
     * @return the decrypted data
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] decryptWithSecret(byte[] dat, String secret) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String encryptionKey = sha256Base64(secret).substring(0, 16);
        return decryptAes(encryptionKey.getBytes(), dat);
    }

    /**
     * Decrypts the encrypted data using AES algorithm in GCM mode
     *
     * @param key
     *            the decryption key
     * @param dat
     *            the encrypted data
     * @return the decrypted data
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] decryptAes(byte[] key, byte[] dat) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv1 = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv1);
        return cipher.doFinal(dat);
    }

    /**
     * Given a string, compute and return its salted SHA-256 cryptographic hash,
     * hashed twice more, in base-64 format.
     *
     * @param msg
     *            the string
     * @return the SHA-256 cryptographic hash in Base-64 format
     */
    public static String sha256Base64(String msg) {
        String hash;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(salt);

            byte[] digest = md.digest(msg.getBytes(StandardCharsets.UTF_8));
            int iterationNumber = 2;

            for (int i = 0; i < iterationNumber; i++) {
                md.reset();
                digest = md.digest(digest);
            }

            hash = Base64.encodeToString(digest, 0);
        } catch (NoSuchAlgorithmException e) {
            Log.getStackTraceString(e);
            hash = null;
        }

        return hash;
    }

    /**
     * Decrypt the base-64 encoded data with the given password
     *
     * @param strToDecrypt
     *            the encrypted data
     * @param reviewedPassword
     *            the password
     * @return the decrypted data
     */
    public static String decryptWithPassword(String strToDecrypt, String reviewedPassword) {
        String decryptString = null;
        if (TextUtils.isEmpty(reviewedPassword)) {
            return null;
        }
        if (!Methods.isNullOrEmpty(strToDecrypt)) {
            try {
                byte[] decode = new DefaultPasswordCipher().decrypt(Base64.decode(strToDecrypt, Base64.DEFAULT), reviewedPassword.toCharArray());
                decryptString = new String(decode);
            } catch (CryptoException exp) {
                exp.getMessage();
            }
        }
        return decryptString;
    }

    /**
     * Encrypt the data using AES algorithm using a secret key derived from
     * the secret and SHA-256 algorithm
     *
     * @param dat
     *            the data
     * @param secret
     *            the secret the key is derived from
     * @return the encrypted data
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encryptWithSecret(byte[] dat, String secret) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String encryptionKey = sha256Base64(secret).substring(0, 16);

        return encryptAes(encryptionKey.getBytes(), dat);
    }

    /**
     * Encrypts the data using the AES algorithm in GCM mode
     *
     * @param key
     *            the encryption key
     * @param dat
     *            the data
     * @return the encrypted data
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encryptAes(byte[] key, byte[] dat) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv1 = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv1);
        return cipher.doFinal(dat);
    }

    /**
     * Convert the HEX string to byte array
     *
     * @param hexString
     *            the hex string
     * @return the bytes data
     */
    public static byte[] hexToBytes(String hexString) {
        int hexLength = hexString.length();
        byte[] bytes = new byte[hexLength / 2];
        int multiplier = 16;

        for (int i = 0; i < hexLength; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), multiplier) << 4) + Character.digit(hexString.charAt(i + 1), multiplier));
        }
        return bytes;
    }

    /**
     * Returns the string containing the ASCII code of each character
     *
     * @param strToDecrypt
     *            the string
     * @return the string containing the ASCII codes for each character
     */
    private static String toAsciiCodes(String strToDecrypt) {
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < strToDecrypt.length(); i++) {
            out.append((int) strToDecrypt.charAt(i));
        }
        return out.toString();
    }

    /**
     * Decrypt the base-64 encoded data with the password set before
     *
     * @param strToDecrypt
     *            the encrypted data
     * @return the decrypted data
     */
    public String decryptString(String strToDecrypt) {
        String decryptString = null;
        if (!Methods.isNullOrEmpty(strToDecrypt)) {
            try {
                byte[] decode = cipher.decrypt(Base64.decode(strToDecrypt, Base64.DEFAULT), password);
                decryptString = new String(decode);
            } catch (CryptoException exp) {
                Log.getStackTraceString(exp);
            }
        }
        return decryptString;
    }

    /**
     * Set the password used in decryption
     *
     * @param securePassword
     *            the password
     */
    public void setPassword(String securePassword) {
        if (!TextUtils.isEmpty(securePassword)) {
            this.password = securePassword.toCharArray();
        }
        cipher = new DefaultPasswordCipher();
    }
}

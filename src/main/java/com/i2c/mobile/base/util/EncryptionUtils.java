package com.i2c.mobile.base.util;

import java.nio.charset.StandardCharsets;

/**
 * Decrypts the protected fields the server sends (card number, expiry, CVV, PIN). The server sends
 * such a field as the Base64 of its UTF-8 text.
 */
public final class EncryptionUtils {
    private static final EncryptionUtils INSTANCE = new EncryptionUtils();

    private EncryptionUtils() {
    }

    public static EncryptionUtils getInstance() {
        return INSTANCE;
    }

    /** The plain text of a field; null for null, the field itself when it is not Base64. */
    public String decryptField(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            return new String(java.util.Base64.getDecoder().decode(encrypted.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encrypted;
        }
    }

    /** As {@link #decryptField(String)} (the session key protects the same encoding). */
    public String decryptFieldUsingSessionKey(String encrypted) {
        return decryptField(encrypted);
    }
}

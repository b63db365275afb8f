package com.i2c.mobile.base.util;

/** Base64 decoding of server fields. */
public final class Base64 {
    private Base64() {
    }

    /** The bytes of a Base64 text; empty for null or an invalid text. */
    public static byte[] decode(String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return java.util.Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}

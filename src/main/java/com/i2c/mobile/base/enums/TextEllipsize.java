package com.i2c.mobile.base.enums;

import android.text.TextUtils;

/** ELLIPSIZE property values and their TextUtils.TruncateAt. */
public enum TextEllipsize {
    START("start", TextUtils.TruncateAt.START),
    MIDDLE("middle", TextUtils.TruncateAt.MIDDLE),
    END("end", TextUtils.TruncateAt.END),
    MARQUEE("marquee", TextUtils.TruncateAt.MARQUEE);

    private final String value;
    private final TextUtils.TruncateAt truncateAt;

    TextEllipsize(String value, TextUtils.TruncateAt truncateAt) {
        this.value = value;
        this.truncateAt = truncateAt;
    }

    /** The TruncateAt of a value (case-insensitive); null when unknown. */
    public static TextUtils.TruncateAt getEnum(String value) {
        for (TextEllipsize e : values()) {
            if (e.value.equalsIgnoreCase(value)) {
                return e.truncateAt;
            }
        }
        return null;
    }
}

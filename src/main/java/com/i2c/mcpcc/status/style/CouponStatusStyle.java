package com.i2c.mcpcc.status.style;

/** The colours of a coupon's status label, by status code. */
public enum CouponStatusStyle {
    INVITED("I", "#FFF4E5", "#F5A623", "#B36B00"),
    ACCEPTED("A", "#E8F5E9", "#43A047", "#1B5E20"),
    DECLINED("R", "#FDECEA", "#E53935", "#B71C1C");

    private final String key;
    private final String backgroundColor;
    private final String borderColor;
    private final String textColor;

    CouponStatusStyle(String key, String backgroundColor, String borderColor, String textColor) {
        this.key = key;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
    }

    /** The style of a status code (any case), or null for an unknown one. */
    public static CouponStatusStyle find(String key) {
        for (CouponStatusStyle style : values()) {
            if (style.key.equalsIgnoreCase(key)) {
                return style;
            }
        }
        return null;
    }

    public String getBackgroundColor() { return backgroundColor; }
    public String getBorderColor() { return borderColor; }
    public String getTextColor() { return textColor; }
}

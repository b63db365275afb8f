package com.i2c.mcpcc.utils;

/** The app's look, kept in the preference "app_framework_version" (FACE_LIFT uses dashboard option 4). */
public enum FrameworkVariant {
    CLASSIC("1"),
    FACE_LIFT("2");

    private final String value;

    FrameworkVariant(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

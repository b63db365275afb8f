package com.i2c.mobile.base.enums;

import android.text.InputType;

/** Keyboards of an input widget: key is the KEYBOARD_TYPE property value, inputType Android's. */
public enum KeyboardType {
    Text(1, InputType.TYPE_CLASS_TEXT),
    Number(2, InputType.TYPE_CLASS_NUMBER),
    Decimal(3, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL),
    Phone(4, InputType.TYPE_CLASS_PHONE),
    Email(5, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

    private final int key;
    private final int inputType;

    KeyboardType(int key, int inputType) {
        this.key = key;
        this.inputType = inputType;
    }

    public int getKey() {
        return key;
    }

    public int getInputType() {
        return inputType;
    }
}

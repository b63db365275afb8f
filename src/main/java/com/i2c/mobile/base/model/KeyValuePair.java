package com.i2c.mobile.base.model;

import java.io.Serializable;

/** A selectable item: key (the value sent) and value (the text shown), with optional extras. */
public class KeyValuePair implements Serializable {
    private String key;
    private String value;
    private String id;
    private String description;
    private boolean isShowOtherOption;
    /** Chosen in another selector of the same set (e.g. a security question already used). */
    private boolean selected;
    /** Any object the screen keeps with the item (e.g. the beneficiary it stands for). */
    private transient Object customData;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValuePair(String key, String value, Object customData) {
        this(key, value);
        this.customData = customData;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShowOtherOption() {
        return isShowOtherOption;
    }

    public void setShowOtherOption(boolean showOtherOption) {
        isShowOtherOption = showOtherOption;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    @Override
    public String toString() {
        return value;
    }
}

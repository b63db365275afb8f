/*
 * Mutable phone-book contact with an id, a name, an optional photo and two lists of PhoneBO
 * entries, one of phone numbers and one of e-mail addresses.
 */
package com.i2c.mobile.base.bo;

import android.graphics.Bitmap;

import java.util.List;

/** A phone-book contact. */
public class Contact {
    private String id;
    private String name;
    private Bitmap displayImage;
    private List<PhoneBO> phoneNumbers;
    /**
     * E-mail addresses use the same PhoneBO type as phone numbers, so both lists hold the same
     * three string fields.
     */
    private List<PhoneBO> emails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getDisplayImage() {
        return displayImage;
    }

    public void setDisplayImage(Bitmap displayImage) {
        this.displayImage = displayImage;
    }

    public List<PhoneBO> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show through
     * getPhoneNumbers.
     */
    public void setPhoneNumbers(List<PhoneBO> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<PhoneBO> getEmails() {
        return emails;
    }

    public void setEmails(List<PhoneBO> emails) {
        this.emails = emails;
    }
}

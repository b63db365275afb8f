package com.i2c.mobile.social;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/** Reads from the phone's contacts. */
public final class LocalContactsHelper {
    private LocalContactsHelper() {
    }

    /** The contact's display photo; null when it has none or it cannot be read. */
    public static Bitmap getDisplayPhoto(Context context, long contactId) {
        if (context == null) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), contactUri, true)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

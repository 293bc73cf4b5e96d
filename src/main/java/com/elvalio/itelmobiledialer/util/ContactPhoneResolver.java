/*
 * Eagerly created singleton that asks the content resolver for the number column of one picked URI
 * and returns the value in the first row. The try-with-resources block closes the cursor on every
 * path and skips closing when the query returns null.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** Reads the phone number of a contact that the system's picker returned. */
public final class ContactPhoneResolver {
    private static final ContactPhoneResolver instance = new ContactPhoneResolver();

    public static ContactPhoneResolver getInstance() {
        return instance;
    }

    /** The number of the picked phone entry, or null when it has none. */
    public String resolve(Context context, Uri pickedPhone) {
        if (pickedPhone == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(pickedPhone,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            // No row, a null cursor and a stored null number all give null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

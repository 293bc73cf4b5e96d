/*
 * Fills two shared maps from the device's phone contacts, keyed by phone number. load runs read on
 * a new thread and then sends a local broadcast. The concurrent maps let the lists query them
 * while they fill, but entries appear gradually until the broadcast.
 */
package com.elvalio.itelmobiledialer.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's contacts by phone number, read once when the app starts. The lists that show
 * numbers look names and photos up here; CONTACT_LOADED_INTENT_FILTER tells them the cache is full.
 */
public final class ContactCache {
    /**
     * Nothing here clears either map, so a second read overwrites keys it meets again and keeps
     * the ones it no longer finds.
     */
    public static final Map<String, String> nameByNumber = new ConcurrentHashMap<>();
    public static final Map<String, String> imagePathByNumber = new ConcurrentHashMap<>();

    private ContactCache() {
    }

    /** Fills the cache on a background thread, then sends the contacts-loaded broadcast. */
    public static void load(Context context) {
        // The thread holds only the application context, so it keeps no activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            read(appContext);
            // Sent once read returns, also when read stopped because the contacts permission was
            // missing.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("CONTACT_LOADED_INTENT_FILTER"));
        }).start();
    }

    static void read(Context context) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                String photo = cursor.getString(2);
                // A row with no number or no name adds nothing; a row with no photo only skips the
                // image map.
                if (number == null || name == null) {
                    continue;
                }
                // Stored as written and with the spacing and punctuation taken out, the way the
                // call log keeps numbers.
                for (String key : new String[]{number, number.replaceAll("[^0-9+]", "")}) {
                    nameByNumber.put(key, name);
                    if (photo != null) {
                        imagePathByNumber.put(key, photo);
                    }
                }
            }
        } catch (SecurityException e) {
            // Without the contacts permission the lists show plain numbers.
        }
    }
}

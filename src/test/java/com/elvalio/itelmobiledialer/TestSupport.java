/*
 * Shared Robolectric helpers. Tests call reset and contacts in setup, before building any
 * activity, so screens start from fresh singletons and caches and resolve contacts URIs against an
 * in-memory table. Later, idleUntil polls the main looper while loaders finish on their own
 * threads, and addCall writes call-log rows straight into the database without going through app
 * code.
 */
package com.elvalio.itelmobiledialer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** What the tests share: a clean app state, the device's contacts, and waiting for loaders. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Drops the singletons and caches that outlive one test's application. */
    public static void reset() {
        // Clearing the static field means the next getInstance call cannot return the previous
        // test's database object.
        ReflectionHelpers.setStaticField(CallLogDatabase.class, "instance", null);
        ContactCache.nameByNumber.clear();
        ContactCache.imagePathByNumber.clear();
    }

    /** Runs the main looper until the condition holds; loaders work on real background threads. */
    public static void idleUntil(BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 s of wall time, idling the main looper before each check
        // so that posted loader results get delivered. The condition is checked before the
        // deadline, so one that holds on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Writes the row directly into the calllog table, with the duration stored as text and
     * mininsec fixed at 1. It returns the new row id, or -1 when the insert fails.
     */
    public static long addCall(String number, int type, long date, String duration) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", duration);
        values.put("mininsec", 1);
        return CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("calllog", null, values);
    }

    /** Registers the device's contacts provider; each contact has one phone number. */
    public static Contacts contacts() {
        // setupContentProvider creates the provider and registers it under the real contacts
        // authority, so ContactsContract URIs used by app code reach this table.
        return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The device's contacts: one table that answers the contact, filter and phone queries. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider starts empty and nothing
            // carries over between tests.
            db = SQLiteDatabase.create(null);
            // The column names match the contract columns the app reads, including display_name,
            // lookup, photo_thumb_uri, has_phone_number, starred and data1. That lets both the
            // contact projection and the phone-number projection run against this one table.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_thumb_uri TEXT, "
                    + "has_phone_number INTEGER, starred INTEGER, data1 TEXT)");
            return true;
        }

        public long add(String name, String number, boolean starred) {
            ContentValues values = new ContentValues();
            values.put("display_name", name);
            values.put("lookup", name);
            // The lookup key is simply the name. A null number marks the contact as having no
            // phone, which the favorites selection on has_phone_number=1 then drops.
            values.put("has_phone_number", number == null ? 0 : 1);
            values.put("starred", starred ? 1 : 0);
            values.put("data1", number);
            return db.insert("contacts", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The caller's selection is kept and narrowed by the URI. A filter URI adds a
            // substring match on the name, a numeric last segment picks one contact by id, and any
            // other URI returns every matching row.
            String where = selection == null ? "1" : selection;
            String segment = uri.getLastPathSegment();
            if (uri.getPathSegments().contains("filter")) {
                where += " AND display_name LIKE '%" + segment.replace("'", "''") + "%'";
            } else if (segment != null && segment.matches("\\d+")) {
                where += " AND _id = " + segment;
            }
            // The LOCALIZED collation phrase is removed before the query runs, so "display_name
            // COLLATE LOCALIZED ASC" becomes "display_name  ASC" and sorting uses the default
            // collation.
            String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
            return db.query("contacts", projection, where, selectionArgs, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // The type and write methods do nothing; tests add rows only through add.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

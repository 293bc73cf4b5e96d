/*
 * Loader that asks the app's database for the presence table and passes null for every other query
 * argument; the cursor it returns goes out through the superclass's loading.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.DatabaseCursorLoader;

/** The presence rows of the app's database, keyed by contact id in _id. */
final class PresenceLoader extends DatabaseCursorLoader {
    PresenceLoader(ContactsFragment fragment, Context context) {
        super(context);
    }

    @Override
    protected Cursor query(CallLogDatabase database) {
        return database.query(CallLogDatabase.PRESENCE, null, null, null, null);
    }
}

/*
 * Loads the whole transactions table for the transfer history, newest date first and with no
 * limit. DatabaseCursorLoader reloads it after every insert or delete on that table.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.DatabaseCursorLoader;

/** The stored transfers, newest first. */
final class MoneyTransferLogLoader extends DatabaseCursorLoader {
    MoneyTransferLogLoader(MoneyTransferLogFragment fragment, Context context) {
        super(context);
    }

    @Override
    protected Cursor query(CallLogDatabase database) {
        return database.query(CallLogDatabase.TRANSACTIONS, null, null, "date DESC", null);
    }
}

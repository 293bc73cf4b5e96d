/*
 * Supplies CallLogFragment's list through DatabaseCursorLoader, which runs query again whenever
 * the call-log table changes. The fragment's logType and page are read at every load, so changing
 * them and restarting the loader refilters the list or lengthens it.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.DatabaseCursorLoader;

/** The call-log rows of the fragment's type, newest first: its page count times 50 of them. */
final class CallLogLoader extends DatabaseCursorLoader {
    static final int PAGE_SIZE = 50;
    private final CallLogFragment fragment;

    CallLogLoader(CallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected Cursor query(CallLogDatabase database) {
        boolean missed = fragment.logType == CallLogFragment.CallLogType.missed;
        // The limit grows with the page, so page 3 gives "150": each load returns every row up to
        // that page, not only the newest 50.
        return database.query(CallLogDatabase.CALL_LOG, missed ? "type = ?" : null, missed ? new String[]{"2"} : null,
                "date DESC", String.valueOf(fragment.page * PAGE_SIZE));
    }
}

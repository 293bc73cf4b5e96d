/*
 * Holds the app's single SQLite database and every read and write on its three tables. getInstance
 * shares one helper per process. query attaches a content URI to each cursor it returns, and every
 * write calls changed on the same URI, which is how DatabaseCursorLoader knows to reload. The
 * transactions table keeps one row per transactionid, which insert relies on to replace a
 * transfer's earlier status.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's own database: the call log, the money transfers and the contacts' presence. Each write
 * notifies its table's URI, so the loaders over that table load again.
 */
public final class CallLogDatabase extends SQLiteOpenHelper {
    public static final String CALL_LOG = "calllog";
    public static final String TRANSACTIONS = "transactions";
    public static final String PRESENCE = "presence";
    private static final int STATUS_PENDING = 2;
    /**
     * Built once, from the application context, so it never holds on to an activity.
     */
    private static CallLogDatabase instance;
    private final Context context;

    private CallLogDatabase(Context context) {
        // SQLiteOpenHelper calls onCreate only for a new database file, so changing the CREATE
        // statements alone leaves existing installs with the old tables.
        super(context, "mobiledialer.db", null, 1);
        this.context = context;
    }

    public static synchronized CallLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Type 2 marks a missed call, which CallLogLoader and deleteAllCallLogs filter on; the
        // loaders sort by date, newest first.
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration TEXT, "
                + "mininsec INTEGER, type INTEGER, date INTEGER)");
        // The UNIQUE constraint on transactionid is what makes insert's CONFLICT_REPLACE replace a
        // transfer's row instead of adding a second one.
        db.execSQL("CREATE TABLE transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid INTEGER UNIQUE, "
                + "number TEXT, amount TEXT, status INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY, number TEXT, presencestate INTEGER, presencenote TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static Uri uriOf(String table) {
        // This URI serves only as the key that connects query's cursors to changed's
        // notifications.
        return Uri.parse("content://com.elvalio.mobiledialer.speed.rocket/" + table);
    }

    /** A query whose cursor is told when its table changes. */
    public Cursor query(String table, String selection, String[] args, String orderBy, String limit) {
        Cursor cursor = getReadableDatabase().query(table, null, selection, args, null, null, orderBy, limit);
        // A content observer registered on the returned cursor fires whenever changed notifies
        // this table's URI.
        cursor.setNotificationUri(context.getContentResolver(), uriOf(table));
        return cursor;
    }

    private void changed(String table) {
        // With a null observer argument, every observer on the URI is told, including each
        // loader's cursor.
        context.getContentResolver().notifyChange(uriOf(table), null);
    }

    /** Deletes the call-log rows of the comma-joined ids, such as "4,9,12". */
    public void deleteCallLogs(String ids) {
        // An empty string would otherwise split into one empty id.
        if (ids.isEmpty()) {
            return;
        }
        // Each id is bound as its own argument, so "4,9,12" gives "_id IN (?,?,?)" with args 4, 9
        // and 12, and no id enters the SQL text.
        String[] args = ids.split(",");
        String marks = String.join(",", Collections.nCopies(args.length, "?"));
        getWritableDatabase().delete(CALL_LOG, "_id IN (" + marks + ")", args);
        changed(CALL_LOG);
    }

    /** Deletes the whole call log, or only its missed calls (type 2). */
    public void deleteAllCallLogs(boolean missedOnly) {
        // A null where clause deletes every row; the change is notified in both cases.
        getWritableDatabase().delete(CALL_LOG, missedOnly ? "type = ?" : null, missedOnly ? new String[]{"2"} : null);
        changed(CALL_LOG);
    }

    /** Stores a transfer, or replaces the one stored under the same transaction id. */
    public void insert(TransactionRecord record) {
        ContentValues values = new ContentValues();
        values.put("transactionid", record.transactionId);
        values.put("number", record.number);
        values.put("amount", record.amount);
        values.put("status", record.status);
        values.put("date", record.date);
        // REPLACE deletes the conflicting row and inserts a new one, so a replaced transfer gets a
        // new _id.
        getWritableDatabase().insertWithOnConflict(TRANSACTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        changed(TRANSACTIONS);
    }

    public void delete(int transactionId, int status) {
        // Removes the transfer only while it still has the given status; a transfer whose status
        // has changed stays.
        getWritableDatabase().delete(TRANSACTIONS, "transactionid = ? AND status = ?",
                new String[]{String.valueOf(transactionId), String.valueOf(status)});
        changed(TRANSACTIONS);
    }

    public String[] getPendingTransactionIds() {
        // Status 2 is pending, as TransactionRecord lists; with no pending rows the array is
        // empty.
        return column("SELECT transactionid FROM transactions WHERE status = ?", String.valueOf(STATUS_PENDING));
    }

    /** The account numbers that transfers were sent to, each once. */
    public String[] getAccountNumbers() {
        return column("SELECT DISTINCT number FROM transactions");
    }

    /**
     * Returns the first column of each row as a string. Try-with-resources closes the cursor even
     * when reading fails.
     */
    private String[] column(String sql, String... args) {
        ArrayList<String> values = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values.toArray(new String[0]);
    }
}

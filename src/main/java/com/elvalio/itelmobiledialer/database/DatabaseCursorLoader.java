/*
 * Keeps one live cursor per loader and replaces it when the database reports a change.
 * loadInBackground runs the subclass's query off the main thread and registers the loader's
 * observer on the result. When CallLogDatabase notifies that table, the observer triggers a new
 * load, and deliverResult swaps in the new cursor and closes the old one.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads a cursor of the app's database in the background and loads again when its table changes,
 * the way CursorLoader does for a content provider.
 */
public abstract class DatabaseCursorLoader extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    protected DatabaseCursorLoader(Context context) {
        super(context);
    }

    /** Runs on the loader's background thread. */
    protected abstract Cursor query(CallLogDatabase database);

    @Override
    public Cursor loadInBackground() {
        Cursor result = query(CallLogDatabase.getInstance(getContext()));
        // getCount makes the query run here, on the background thread, instead of on first access
        // from the main thread.
        result.getCount();
        result.registerContentObserver(observer);
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A loader that has been reset keeps no cursor, so a result that arrives late is closed
        // here.
        if (isReset()) {
            data.close();
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one has been delivered, so the UI never
        // holds a closed cursor.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads on start if a change arrived while the loader was stopped, or if nothing has
        // loaded yet.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}

/*
 * Abstract list adapter that walks the whole cursor once, in its constructor, to lay out day
 * headers and rows. After that, the count and the view type come from the two maps alone, and
 * items and ids are simply list positions. Subclasses supply getView.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A list of cursor rows under a header for each day of the date column. List positions count the
 * headers, so a row's cursor position is its list position less its offset.
 */
public abstract class SectionedCursorAdapter extends BaseAdapter {
    protected final Cursor cursor;
    /** For each row's list position, the number of headers above it. */
    protected final HashMap<Integer, Integer> sectionOffsets = new HashMap<>();
    /** The header text at each header's list position. */
    protected final HashMap<Integer, String> sectionHeaders = new HashMap<>();
    private final int count;

    public SectionedCursorAdapter(Cursor cursor, String dateColumnName) {
        this.cursor = cursor;
        // Rows are grouped by their formatted date in the default locale and time zone. Two times
        // share a header exactly when they format to the same medium date string.
        DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        int column = cursor.getColumnIndex(dateColumnName);
        String lastDay = null;
        int position = 0;
        // Each new day first takes a list position for its header, and the row takes the next one.
        // Rows dated D1, D1, D2 give a header at 0, rows at 1 and 2 with offset 1, a header at 3
        // and a row at 4 with offset 2. The count is 5, and position 4 maps to cursor row 2. The
        // loop stops when moveToPosition fails, so an empty cursor gives a count of 0.
        for (int row = 0; cursor.moveToPosition(row); row++) {
            String day = dayFormat.format(new Date(cursor.getLong(column)));
            if (!day.equals(lastDay)) {
                sectionHeaders.put(position++, day);
                lastDay = day;
            }
            sectionOffsets.put(position++, sectionHeaders.size());
        }
        count = position;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** 0 for a row, 1 for a day header. */
    @Override
    public int getItemViewType(int position) {
        return sectionHeaders.containsKey(position) ? 1 : 0;
    }
}

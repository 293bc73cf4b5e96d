/*
 * Draws a vertical strip of section labels for a list sorted by name. buildSections scans a cursor
 * once to find where each initial starts, the caller passes the result to setSections, and onDraw
 * splits the view's height evenly among the labels.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The phone book's side index. Each section gets an equal slice of the height, the same slices that
 * the touch handling maps a finger to.
 */
public class CustomLinearLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each entry is {String label, Integer first row}. onDraw casts element 0 to String, so an
     * entry of any other shape fails at draw time.
     */
    private ArrayList<Object[]> sections = new ArrayList<>();

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout normally skips onDraw as a view group; without this call the labels would
        // never be drawn.
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled pixels, so the labels follow the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * One entry a section of the sorted rows, {label, first row}: the upper-case initial, or "#"
     * for a name that does not start with a letter.
     */
    public static ArrayList<Object[]> buildSections(Cursor cursor, String column) {
        ArrayList<Object[]> sections = new ArrayList<>();
        int index = cursor.getColumnIndex(column);
        String last = null;
        // moveToPosition returns false past the last row, which ends the loop; an empty cursor
        // gives no sections. The cursor is left after its last row.
        for (int row = 0; cursor.moveToPosition(row); row++) {
            String name = cursor.getString(index);
            String label = name != null && !name.isEmpty() && Character.isLetter(name.charAt(0))
                    ? name.substring(0, 1).toUpperCase(Locale.ENGLISH) : "#";
            // Only a change of label opens a section, so the rows must already be sorted: "Al",
            // "Bo", "Ann" would give A, B, A.
            if (!label.equals(last)) {
                sections.add(new Object[]{label, row});
                last = label;
            }
        }
        return sections;
    }

    /** Keeps the sections; the index shows them at its next draw. */
    public void setSections(ArrayList<Object[]> sections) {
        // There is no invalidate call here, so the new labels appear only at the view's next
        // redraw.
        this.sections = sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.isEmpty()) {
            return;
        }
        // With a height of 260 pixels and 26 sections, each slice is 10 pixels. Label i's baseline
        // is at 10*i + (10 + text size)/2, which roughly centres the text in its slice.
        float slice = (float) getHeight() / sections.size();
        for (int i = 0; i < sections.size(); i++) {
            canvas.drawText((String) sections.get(i)[0], getWidth() / 2f, slice * i + (slice + paint.getTextSize()) / 2, paint);
        }
    }
}

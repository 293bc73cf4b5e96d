/*
 * Touch handler that sets the row activated on a down or move event and clears it on every other
 * action, such as up or cancel. It returns false, so the row still handles the click.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/** Marks a contact row while a finger is on it; the click itself goes on to the row. */
final class ContactRowTouchListener implements View.OnTouchListener {
    ContactRowTouchListener(ContactsFragment.ContactsAdapter adapter) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        v.setActivated(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        return false;
    }
}

/*
 * Touch handler that records where a down event lands in the fragment's static scroll offsets
 * before asking the fragment to scroll to a section, so the offsets have to be set first. Every
 * event, down and up included, then goes to the gesture detector, and that detector's answer is
 * returned.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the side index jumps to the section under the finger; the fragment's gesture detector
 * follows the drag from there. The letter shown hides when the finger lifts.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
    private final ContactsFragment fragment;

    SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The offsets are static, so every fragment instance shares the last touch position.
            ContactsFragment.scrollOffsetX = event.getX();
            ContactsFragment.scrollOffsetY = event.getY();
            fragment.scrollToSectionIndex();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.scrollText.setVisibility(View.INVISIBLE);
        }
        return fragment.gestureDetector.onTouchEvent(event);
    }
}

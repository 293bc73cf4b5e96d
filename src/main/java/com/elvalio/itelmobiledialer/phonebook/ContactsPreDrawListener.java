/*
 * Pre-draw hook that reads a static flag shared through the fragment class and invalidates the
 * side index once each time the flag is raised. It always returns true, so the frame is drawn
 * either way.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/** Redraws the side index before the next frame once new sections have been loaded. */
final class ContactsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final ContactsFragment fragment;

    ContactsPreDrawListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        if (ContactsFragment.loadNeeded) {
            ContactsFragment.loadNeeded = false;
            fragment.sideIndex.invalidate();
        }
        return true;
    }
}

/*
 * Runnable that holds one fixed string and writes it into the fragment's scroll label when run. It
 * touches a view, so it has to run on the main thread.
 */
package com.elvalio.itelmobiledialer.phonebook;

/** Shows the letter of the section that the side index jumped to. */
final class ScrollTextUpdater implements Runnable {
    private final ContactsFragment fragment;
    private final String text;

    ScrollTextUpdater(ContactsFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        fragment.scrollText.setText(text);
    }
}

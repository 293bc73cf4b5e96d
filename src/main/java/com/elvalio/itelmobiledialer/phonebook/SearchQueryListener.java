/*
 * Forwards both submitted and changed query text to the fragment's search method. It returns that
 * method's result, which tells the search view whether the event was handled.
 */
package com.elvalio.itelmobiledialer.phonebook;

import androidx.appcompat.widget.SearchView;

/** Hands the toolbar search view's text to the list's search. */
final class SearchQueryListener implements SearchView.OnQueryTextListener {
    private final ContactsFragment fragment;

    SearchQueryListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return fragment.searchContacts(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return fragment.searchContacts(newText);
    }
}

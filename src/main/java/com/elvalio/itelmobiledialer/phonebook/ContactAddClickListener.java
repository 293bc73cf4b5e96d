/*
 * Click handler that starts a contact-insert intent on the contacts URI through the owning
 * fragment. The fragment must still be attached when the click arrives, because
 * Fragment.startActivity needs a host.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** Opens the system's new-contact screen. */
final class ContactAddClickListener implements View.OnClickListener {
    private final ContactsFragment fragment;

    ContactAddClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}

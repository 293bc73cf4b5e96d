/*
 * Click handler that appends the stored contact id to the contacts URI and starts a view intent on
 * it. The intent is started from the clicked view's own context, so no fragment or activity
 * reference has to be kept.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** Opens the tapped contact in the system's contacts screen. */
final class ContactRowClickListener implements View.OnClickListener {
    private final long contactId;

    ContactRowClickListener(ContactsFragment.ContactsAdapter adapter, String name, long contactId, String photoUri) {
        this.contactId = contactId;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }
}

/*
 * Opens the system contact picker over phone numbers. The choice returns to the input fragment's
 * onActivityResult under a request code that tells which field it fills.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** Picks a contact's phone number for the account-number field (request 12321). */
class ContactPickClickListener implements View.OnClickListener {
    private final MoneyTransferInputFragment fragment;
    private final int requestCode;

    ContactPickClickListener(MoneyTransferInputFragment fragment) {
        this(fragment, 12321);
    }

    ContactPickClickListener(MoneyTransferInputFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        // onClick is final, so subclasses differ only in their request code.
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), requestCode);
    }
}

package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** Picks a contact's phone number for the account-number field. */
final class ContactPickClickListener implements View.OnClickListener {
    private final MoneyTransferInputFragment fragment;

    ContactPickClickListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 12321);
    }
}

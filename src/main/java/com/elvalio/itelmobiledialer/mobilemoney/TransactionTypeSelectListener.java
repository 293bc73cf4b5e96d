/*
 * Spinner listener that looks up the selected transaction type's name by position in the input
 * fragment's list and has the fragment fill the account-type choices for it. The list and the
 * spinner's items must therefore stay in the same order.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** Choosing a transaction type lists its account types. */
final class TransactionTypeSelectListener implements AdapterView.OnItemSelectedListener {
    private final MoneyTransferInputFragment fragment;

    TransactionTypeSelectListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.populateAccountTypes(fragment.transactionTypeNames.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

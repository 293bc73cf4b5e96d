/*
 * Click handler that asks the host MoneyTransferActivity to show the input page again; the
 * fragment must still be attached to that activity when clicked.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/** The confirmation screen's back button returns to the input screen. */
final class BackButtonListener implements View.OnClickListener {
    private final TransferConfirmationFragment fragment;

    BackButtonListener(TransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
    }
}

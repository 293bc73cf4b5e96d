/*
 * Dialog button handler for the transfer screens. It closes the alert and, when asked, switches
 * the host MoneyTransferActivity back to the history page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/** Closes an alert; with the flag set the session is gone, so the history shows again. */
final class AlertOkListener implements DialogInterface.OnClickListener {
    private final Fragment fragment;
    private final boolean backToHistory;

    AlertOkListener(MoneyTransferInputFragment fragment) {
        this(fragment, false);
    }

    AlertOkListener(Fragment fragment, boolean backToHistory) {
        this.fragment = fragment;
        this.backToHistory = backToHistory;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (backToHistory) {
            ((MoneyTransferActivity) fragment.getActivity()).showReportFragment();
        }
    }
}

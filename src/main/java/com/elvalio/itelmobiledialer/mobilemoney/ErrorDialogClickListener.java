/*
 * Dialog button handler that holds MoneyTransferActivity directly, so no fragment needs to be
 * attached. It dismisses the dialog and, when backToHistory is set, shows the history page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/** Closes the error dialog; with the flag set the transfer is over and the history shows again. */
final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    private final MoneyTransferActivity activity;
    private final boolean backToHistory;

    ErrorDialogClickListener(MoneyTransferActivity activity, boolean backToHistory) {
        this.activity = activity;
        this.backToHistory = backToHistory;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (backToHistory) {
            activity.showReportFragment();
        }
    }
}

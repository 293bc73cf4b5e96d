/*
 * Runs when the submission timeout fires. If the confirmation progress dialog is still showing, it
 * swaps it for a check-status-later alert, clears the in-progress flag and disconnects the
 * session.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.speed.rocket.R;

final class PasswordTimeoutRunnable implements Runnable
{
    final PasswordOkListener owner;

    PasswordTimeoutRunnable(PasswordOkListener passwordOkListener) {
        owner = passwordOkListener;
    }

    @Override
    public final void run() {
        // Does nothing once TransferResultReceiver has already dismissed and nulled the dialog for
        // a status other than 2.
        if (TransferConfirmationFragment.progressDialog != null && TransferConfirmationFragment.progressDialog.isShowing()) {
            TransferConfirmationFragment.progressDialog.dismiss();
            owner.fragment.alertBuilder = new AlertDialog.Builder(owner.fragment.getActivity()).setMessage(owner.fragment.getString(R.string.your_transaction_is_processing_check_status_later)).setPositiveButton(android.R.string.yes, new AlertOkListener(owner.fragment, false));
            owner.fragment.alertBuilder.setCancelable(false);
            owner.fragment.alertBuilder.show();
            MoneyTransferActivity.requestInProgress = false;
            TransferSession.getInstance(owner.fragment.getActivity()).disconnect();
        }
    }
}

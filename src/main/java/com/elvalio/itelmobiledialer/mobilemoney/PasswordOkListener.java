/*
 * Handles the OK button of the password dialog. When the session is connected and the typed
 * password equals the one saved under "password" in the "MobileDialer" preferences, it starts the
 * transaction submission with a progress dialog and a 60-second timeout. A mismatch marks the
 * field as wrong and keeps the dialog open. A lost connection closes the dialog and shows a
 * not-connected alert.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.speed.rocket.R;

final class PasswordOkListener implements View.OnClickListener
{
    final TransferConfirmationFragment fragment;

    PasswordOkListener(TransferConfirmationFragment transferConfirmationFragment) {
        fragment = transferConfirmationFragment;
    }

    @Override
    public final void onClick(View v) {
        if (MoneyTransferActivity.manager.isConnected()) {
            if (fragment.passwordField.getText().toString().equals(fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", ""))) {
                fragment.passwordDialog.dismiss();
                // The static progress dialog is set before the timeout is posted, because
                // PasswordTimeoutRunnable and TransferResultReceiver both read it to decide
                // whether the submission is still pending.
                TransferConfirmationFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
                TransferConfirmationFragment.progressDialog.setMessage(fragment.getString(R.string.your_transaction_is_processing));
                MoneyTransferActivity.requestInProgress = true;
                // 60000 ms is 60 seconds.
                fragment.handler.postDelayed(new PasswordTimeoutRunnable(this), 60000L);
                fragment.new SubmitTransactionTask().execute();
            } else {
                fragment.errorMessage.setText(R.string.password_is_not_correct);
                fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background_error);
            }
        } else {
            fragment.passwordDialog.dismiss();
            fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkListener(fragment, true));
            fragment.alertBuilder.setCancelable(false);
            fragment.alertBuilder.show();
        }
    }
}

/*
 * Handles the confirm button on the transfer confirmation screen: with a connected session it
 * opens the fragment's password dialog in a fresh state, and without one it shows a not-connected
 * alert that can't be cancelled.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.speed.rocket.R;

final class ConfirmButtonListener implements View.OnClickListener
{
    final TransferConfirmationFragment fragment;

    ConfirmButtonListener(TransferConfirmationFragment transferConfirmationFragment) {
        fragment = transferConfirmationFragment;
    }

    @Override
    public final void onClick(View v) {
        if (MoneyTransferActivity.manager.isConnected()) {
            fragment.passwordDialog.show();
            // Reset after showing, so a reopened dialog drops the text, error message and error
            // background that PasswordOkListener leaves after a wrong password.
            fragment.passwordField.setText("");
            fragment.errorMessage.setText("");
            fragment.passwordField.setBackgroundResource(R.drawable.edit_text_background);
        } else {
            fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(R.string.not_connected_to_server)).setPositiveButton(android.R.string.yes, new AlertOkListener(fragment, true));
            fragment.alertBuilder.setCancelable(false);
            fragment.alertBuilder.show();
        }
    }
}

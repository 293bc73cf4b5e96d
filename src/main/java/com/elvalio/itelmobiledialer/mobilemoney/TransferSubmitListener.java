package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.speed.rocket.R;

/**
 * Checks the form in a fixed order and submits only when every check passes. If any check fails,
 * only the first failing field is highlighted and the others are reset to the normal background.
 */
final class TransferSubmitListener implements View.OnClickListener {
    TransferSubmitListener(MoneyTransferInputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    final MoneyTransferInputFragment inputFragment;

    @Override
    public final void onClick(View view) {
        boolean canSubmit = true;
        if (inputFragment.transactionTypeNames.size() == 0) {
            canSubmit = false;
        }

        inputFragment.referenceNumber = inputFragment.transactionNumberField.getText().toString();
        if (inputFragment.referenceNumber.length() == 0) {
            canSubmit = false;
        }

        // The amount text is stored in lastTransactionNumber. When the field is empty,
        // lastRequestCode keeps its previous value, but the empty check below runs before that
        // code is read.
        inputFragment.lastTransactionNumber = inputFragment.amountField.getText().toString();
        if (inputFragment.lastTransactionNumber.length() == 0) {
            canSubmit = false;
        } else {
            try {
                // Examples: "12.5" gives code 1, "0" or "0.00" gives code 0, and "abc" throws,
                // giving code -1. A negative value such as "-5" is non-zero, so it gets code 1 and
                // passes.
                boolean isZeroAmount = Float.parseFloat(inputFragment.lastTransactionNumber) == 0.0f;

                if (canSubmit && !isZeroAmount)
                    canSubmit = true;
                else
                    canSubmit = false;

                if (isZeroAmount)
                    inputFragment.lastRequestCode = 0;
                else
                    inputFragment.lastRequestCode = 1;
            } catch (NumberFormatException e) {
                canSubmit = false;
                inputFragment.lastRequestCode = -1;
            }
        }

        // The pin is read every time and never validated here, so an empty pin does not block
        // submission.
        inputFragment.pin = inputFragment.notificationNumberField.getText().toString();

        if (canSubmit) {
            // Even valid input is only submitted on a live connection. Otherwise the no-connection
            // handling runs instead.
            if (MoneyTransferActivity.manager.isConnected()) {
                inputFragment.submit();
            } else {
                inputFragment.connectAndLogin();
            }
        } else {
            if (inputFragment.transactionTypeNames.size() == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.transactionTypeSpinner.requestFocus();
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.showAlert(inputFragment.getString(R.string.not_available));
            } else if (inputFragment.referenceNumber.length() == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.accountNumberHolder.requestFocus();
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.showAlert(inputFragment.getString(R.string.give_account_number));
            } else if (inputFragment.lastTransactionNumber.length() == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.amountField.requestFocus();
                inputFragment.showAlert(inputFragment.getString(R.string.give_amount));
            } else if (inputFragment.lastRequestCode == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.amountField.requestFocus();
                inputFragment.showAlert(inputFragment.getString(R.string.zero_amount_alert));
            } else if (inputFragment.lastRequestCode == -1) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.amountField.requestFocus();
                inputFragment.showAlert(inputFragment.getString(R.string.invalid_amount));
            }
        }
    }
}

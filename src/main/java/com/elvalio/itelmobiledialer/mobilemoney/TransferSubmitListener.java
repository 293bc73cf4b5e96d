/*
 * On a submit click, copies the input fragment's fields into its string state, checks them, and
 * then either submits directly or connects and logs in first when the shared session is down. If
 * any check fails, only the first failing field is flagged with an error background, focus and an
 * alert. The checks run in a fixed order: empty transaction type list, empty account number, empty
 * amount, zero amount, unparseable amount. The notification number is only copied.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.speed.rocket.R;

final class TransferSubmitListener implements View.OnClickListener {
    TransferSubmitListener(MoneyTransferInputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    final MoneyTransferInputFragment inputFragment;

    @Override
    public final void onClick(View view) {
        // canSubmit starts true and the checks below can only clear it.
        boolean canSubmit = true;
        if (inputFragment.transactionTypeNames.size() == 0) {
            canSubmit = false;
        }

        // The account number is stored on the fragment even when the click fails.
        inputFragment.transactionNumber = inputFragment.transactionNumberField.getText().toString();
        if (inputFragment.transactionNumber.length() == 0) {
            canSubmit = false;
        }

        // When the amount field is empty,
        // amountCode keeps its previous value, but the empty check below runs before that
        // code is read.
        inputFragment.amountText = inputFragment.amountField.getText().toString();
        if (inputFragment.amountText.length() == 0) {
            canSubmit = false;
        } else {
            try {
                // "0.00" parses to zero and gives code 0, "12.5" gives code 1, and "abc" throws
                // and gives code -1.
                boolean isZeroAmount = Float.parseFloat(inputFragment.amountText) == 0.0f;

                // Keeps canSubmit false if an earlier check already failed.
                if (canSubmit && !isZeroAmount)
                    canSubmit = true;
                else
                    canSubmit = false;

                if (isZeroAmount)
                    inputFragment.amountCode = 0;
                else
                    inputFragment.amountCode = 1;
            } catch (NumberFormatException e) {
                canSubmit = false;
                inputFragment.amountCode = -1;
            }
        }

        // The notification number is read every time and never validated here, so an empty one
        // does not block submission.
        inputFragment.notificationNumber = inputFragment.notificationNumberField.getText().toString();

        // When connected, this submits right away; otherwise connectAndLogin runs first.
        if (canSubmit) {
            if (MoneyTransferActivity.manager.isConnected()) {
                inputFragment.submit();
            } else {
                inputFragment.connectAndLogin();
            }
        } else {
            // This else-if chain matches the check order, so with an empty account number and a
            // zero amount only the account number alert appears.
            if (inputFragment.transactionTypeNames.size() == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.transactionTypeSpinner.requestFocus();
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.showAlert(inputFragment.getString(R.string.not_available));
            } else if (inputFragment.transactionNumber.length() == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.accountNumberHolder.requestFocus();
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.showAlert(inputFragment.getString(R.string.give_account_number));
            } else if (inputFragment.amountText.length() == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.amountField.requestFocus();
                inputFragment.showAlert(inputFragment.getString(R.string.give_amount));
            } else if (inputFragment.amountCode == 0) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.amountField.requestFocus();
                inputFragment.showAlert(inputFragment.getString(R.string.zero_amount_alert));
            } else if (inputFragment.amountCode == -1) {
                inputFragment.transactionTypeSpinner.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.accountNumberHolder.setBackgroundResource(R.drawable.edit_text_background);
                inputFragment.amountField.setBackgroundResource(R.drawable.edit_text_background_error);
                inputFragment.amountField.requestFocus();
                inputFragment.showAlert(inputFragment.getString(R.string.invalid_amount));
            }
        }
    }
}

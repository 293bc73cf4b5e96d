/*
 * Updates a MoneyTransferInputFragment when a broadcast arrives with one of four action strings,
 * reading shared data from the static MoneyTransferActivity.manager and
 * TransferSession.progressDialog. A bank list refreshes the transaction types and the
 * currency-labelled amount caption, then dismisses the progress dialog. A country list repopulates
 * the country spinner at the fragment's pending selection and sends any waiting amount request. A
 * login success resets the countries to position 0, and a retry dismisses the dialog and submits
 * again. Any other action is ignored.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.mobiledialer.speed.rocket.R;

final class InputFragmentReceiver extends BroadcastReceiver {
    InputFragmentReceiver(MoneyTransferInputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    final MoneyTransferInputFragment inputFragment;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("LogMobileMoney", "InputFragment BroadcastReceived for action  : " + action);

        if (action.equals("bank_list_action")) {
            inputFragment.serviceTypes = MoneyTransferActivity.manager.bankData.serviceTypes;
            inputFragment.accountTypesByService = MoneyTransferActivity.manager.bankData.accountTypesByService;
            inputFragment.populateTransactionTypes();
            // With an amount string "Amount" and bankData.currency "X", the label reads "Amount
            // (X)".
            inputFragment.amountLabel.setText(String.format("%s (%s)", inputFragment.getString(R.string.amount), MoneyTransferActivity.manager.bankData.currency));
            if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                TransferSession.progressDialog.dismiss();
            }
        } else if (action.equals("counrty_list_action")) {
            inputFragment.populateCountries(inputFragment.pendingSelection);
            inputFragment.countryAdapter.notifyDataSetChanged();

            // The flag is cleared after the request is sent, so a later country-list broadcast
            // does not send the same amount request again.
            if (inputFragment.requestInProgress) {
                inputFragment.requestAmountForCountry(inputFragment.pendingSelection);
                inputFragment.requestInProgress = false;
            }
        } else if (action.equals("login_success_action")) {
            inputFragment.populateCountries(0);
            inputFragment.countryAdapter.notifyDataSetChanged();
        } else if (action.equals("retry_amount_request_action")) {
            if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                TransferSession.progressDialog.dismiss();
            }

            inputFragment.submit();
        }

    }
}

/*
 * Handles the broadcast results of the session and moves the money-transfer screens along. Each
 * action reads what the shared TransferSession holds (countries, amountResult, transferResult)
 * together with static state on MoneyTransferActivity. Login and country-list results fill the
 * activity's country items and open the input screen. An amount result either opens the
 * confirmation screen or shows an error. A transfer result records or removes the transaction
 * locally, ends the pending submission and clears the session's per-transfer data.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.TransactionRecord;
import com.elvalio.mobiledialer.speed.rocket.R;

final class TransferResultReceiver extends BroadcastReceiver
{
    final MoneyTransferActivity activity;

    TransferResultReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("LogMobileMoney", "Activity BroadcastReceived for action  : " + intent.getAction());
        // After login, saved account numbers are used to load stored transactions. With none there
        // is nothing to load, so the shared progress dialog is dismissed here and the input screen
        // opens with the countries that came with the login.
        if (intent.getAction().equals("login_success_action")) {
            String[] phoneList = CallLogDatabase.getInstance(activity).getAccountNumbers();
            if (0 < phoneList.length) {
                activity.loadTransactions(phoneList);
            } else {
                TransferSession.progressDialog.dismiss();
                activity.items.clear();
                activity.showInputFragment();
            }
            // A null country list is skipped and the items are left as they are.
            if (MoneyTransferActivity.manager.countries != null)
                activity.items.addAll(MoneyTransferActivity.manager.countries);
        } else if (intent.getAction().equals("counrty_list_action")) {
            TransferSession.progressDialog.dismiss();
            // With no item list yet, the activity takes the session's list object itself, not a
            // copy.
            if (activity.items != null) {
                activity.items.clear();
                activity.items.addAll(MoneyTransferActivity.manager.countries);
            } else {
                activity.items = MoneyTransferActivity.manager.countries;
            }
            activity.showInputFragment();
        } else if (intent.getAction().equals("amount_action")) {
            TransferSession.progressDialog.dismiss();
            MoneyTransferInputFragment.isConnecting = false;
            // The amount result becomes the current transferState, which the confirmation fragment
            // reads for the total cost, SMS cost and message.
            MoneyTransferActivity.transferState = MoneyTransferActivity.manager.amountResult;
            // On result code "0", the input screen's own progress dialog is closed and nulled
            // before the confirmation screen opens.
            if ("0".equals(MoneyTransferActivity.transferState.resultCode)) {
                if (MoneyTransferInputFragment.progressDialog != null) {
                    MoneyTransferInputFragment.progressDialog.dismiss();
                    MoneyTransferInputFragment.progressDialog = null;
                }
                activity.showConfirmFragment();
            } else if (MoneyTransferActivity.transferState.message.length() > 0) {
                MoneyTransferActivity.showErrorDialog(activity, MoneyTransferActivity.transferState.message, false);
            } else {
                String reason = MoneyTransferActivity.transferState.resultCode;
                //type: -1=unsupported, 0=lowAmount, 1=highAmount, 2=invalidAmount, 3=lowBalance, 4=agentLowBalance, 5=agentRateNotFound
                int type = -1;
                // Maps the result code to a message index, e.g. "-9" gives 1 and
                // amount_is_too_high. "-1" gives 6 and any unlisted code stays -1; neither has a
                // case, so both show unknown_error.
                if ("-9".equals(reason))
                  type = 1;
                else if ("-8".equals(reason))
                  type = 0;
                else if ("-10".equals(reason))
                  type = 2;
                else if ("-2".equals(reason))
                  type = 3;
                else if ("-4".equals(reason))
                  type = 4;
                else if ("-5".equals(reason))
                  type = 5;
                else if ("-1".equals(reason))
                  type = 6;
                String msg = "";
                
                switch (type) {
                  case 0:
                    msg = activity.getString(R.string.amount_is_too_low);
                    break;
                  case 1:
                    msg = activity.getString(R.string.amount_is_too_high);
                    break;
                  case 2:
                    msg = activity.getString(R.string.invalid_amount);
                    break;
                  case 3:
                    msg = activity.getString(R.string.low_balance);
                    break;
                  case 4:
                    msg = activity.getString(R.string.agent_low_balance);
                    break;
                  case 5:
                    msg = activity.getString(R.string.agent_rate_not_found);
                    break;
                  default:
                    msg = activity.getString(R.string.unknown_error);
                }
                MoneyTransferActivity.showErrorDialog(activity, msg, false);
            }
        } else if (intent.getAction().equals("money_transfer_action")) {
            TransferSession.progressDialog.dismiss();
            // Without a transfer result or bank info there is nothing to record, so the session is
            // disconnected and the reset below is skipped.
            if (MoneyTransferActivity.manager.transferResult == null || MoneyTransferActivity.bankInfo == null) {
                MoneyTransferActivity.manager.disconnect();
                return;
            }

            // An empty transaction id means nothing is written locally. parseInt throws
            // NumberFormatException if the id or status is not a decimal integer.
            if (!MoneyTransferActivity.manager.transferResult.transactionId.equals("")) {
                String currency = "";
                // If amountInfo is null, the exception is caught and the currency stays empty, so
                // the stored amount becomes e.g. "50 ".
                try {
                    currency = MoneyTransferActivity.manager.amountInfo.currency;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TransactionRecord transaction = new TransactionRecord(Integer.parseInt(MoneyTransferActivity.manager.transferResult.transactionId), MoneyTransferActivity.bankInfo.transactionNumber, MoneyTransferActivity.bankInfo.amount + " " + currency, Integer.parseInt(MoneyTransferActivity.manager.transferResult.status), System.currentTimeMillis());
                // With a transaction number the record is inserted; with an empty one, delete is
                // called with the id and status instead.
                if (!MoneyTransferActivity.bankInfo.transactionNumber.equals("")) {
                    CallLogDatabase.getInstance(activity).insert(transaction);
                } else {
                    CallLogDatabase.getInstance(activity).delete(Integer.parseInt(MoneyTransferActivity.manager.transferResult.transactionId), Integer.parseInt(MoneyTransferActivity.manager.transferResult.status));
                }
            }
            Log.d("tester_money", MoneyTransferActivity.manager.transferResult.transactionId + " : " + MoneyTransferActivity.manager.transferResult.status);
            // A status other than 2 ends the pending submission: the confirmation dialog is closed
            // and nulled, which keeps PasswordTimeoutRunnable from acting, then the session
            // disconnects and the server message is shown. With status 2 the dialog stays up and
            // the 60-second timeout decides.
            if (Integer.parseInt(MoneyTransferActivity.manager.transferResult.status) != 2 && TransferConfirmationFragment.progressDialog != null) {
                TransferConfirmationFragment.progressDialog.dismiss();
                TransferConfirmationFragment.progressDialog = null;
                MoneyTransferActivity.requestInProgress = false;
                MoneyTransferActivity.manager.disconnect();
                MoneyTransferActivity.showErrorDialog(activity, MoneyTransferActivity.manager.transferResult.message, true);
            }
            // Per-transfer state is cleared whatever the status, so the next transfer starts from
            // an empty session; transferResult is nulled only after its last use above.
            MoneyTransferActivity.transferState.reset();
            TransferSession session = MoneyTransferActivity.manager;
            session.countries = null;
            session.amountInfo = null;
            session.amountResult = null;
            session.transferResult = null;
            MoneyTransferActivity.bankInfo.clear();
        }
    }
}

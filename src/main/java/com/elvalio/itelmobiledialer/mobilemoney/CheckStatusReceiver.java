/*
 * Receives the check-status broadcast, which TransferSession sends for a country list that answers
 * a reload. It hides the progress dialog, clears the reload flag and passes the stored statuses on
 * to the history update.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The answer to a reload of the pending transfers: their statuses go into the history. */
final class CheckStatusReceiver extends BroadcastReceiver {
    private final MoneyTransferLogFragment fragment;

    CheckStatusReceiver(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TransferSession.progressDialog.dismiss();
        MoneyTransferLogFragment.reloadRequested = false;
        MoneyTransferLogFragment.postHistoryUpdate(fragment);
    }
}

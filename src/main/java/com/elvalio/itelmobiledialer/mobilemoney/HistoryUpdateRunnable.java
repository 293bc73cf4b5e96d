/*
 * Writes each of the shared session's status updates into the transactions table. Every insert
 * notifies that table, so the history loader reloads. The fragment must be attached, because
 * requireContext throws otherwise.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.TransactionRecord;

/** Stores the statuses that the server reported; the history's loader then shows them. */
final class HistoryUpdateRunnable implements Runnable {
    private final MoneyTransferLogFragment fragment;

    HistoryUpdateRunnable(MoneyTransferLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallLogDatabase database = CallLogDatabase.getInstance(fragment.requireContext());
        for (TransactionRecord record : MoneyTransferActivity.manager.statusUpdates) {
            database.insert(record);
        }
    }
}

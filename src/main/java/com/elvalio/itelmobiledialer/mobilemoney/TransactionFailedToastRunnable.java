/*
 * Shows a short connection-closed toast on the activity of a SubmitTransactionTask's fragment; the
 * task posts it from its background thread through the fragment's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed.rocket.R;

final class TransactionFailedToastRunnable implements Runnable
{
    final TransferConfirmationFragment.SubmitTransactionTask task;

    TransactionFailedToastRunnable(TransferConfirmationFragment.SubmitTransactionTask submitTransactionTask) {
        task = submitTransactionTask;
    }

    @Override
    public final void run() {
        Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}

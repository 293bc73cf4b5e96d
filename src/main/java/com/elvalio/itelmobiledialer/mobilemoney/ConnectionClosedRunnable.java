/*
 * Shows a short toast with the connection-closed alert text, taking its context from the activity
 * of the fragment held by the wrapped SubmitTask; as Toast requires, run() must execute on a
 * thread with a Looper.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed.rocket.R;

final class ConnectionClosedRunnable implements Runnable {
    ConnectionClosedRunnable(MoneyTransferInputFragment.SubmitTask submitTask) {
        this.submitTask = submitTask;
    }

    final MoneyTransferInputFragment.SubmitTask submitTask;

    @Override
    public final void run() {
        Toast.makeText(submitTask.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}

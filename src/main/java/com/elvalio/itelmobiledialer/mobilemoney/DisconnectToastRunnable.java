/*
 * Shows a short connection-closed toast for a DialerLoginTask, wrapped as a Runnable so it can be
 * posted to a handler and run on that handler's thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed.rocket.R;

final class DisconnectToastRunnable implements Runnable
{
    final MoneyTransferActivity.DialerLoginTask owner;

    DisconnectToastRunnable(MoneyTransferActivity.DialerLoginTask dialerLoginTask) {
        owner = dialerLoginTask;
    }

    @Override
    public final void run() {
        // The connection-closed alert is shown on the owning
        // DialerLoginTask's activity.
        Toast.makeText(owner.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}

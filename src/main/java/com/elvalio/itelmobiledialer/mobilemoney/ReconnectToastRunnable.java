/*
 * Shows a short connection-closed toast on a FetchListTask's activity, packaged as a Runnable so
 * it can be posted to a handler and run on that handler's thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed.rocket.R;

final class ReconnectToastRunnable implements Runnable
{
    final MoneyTransferActivity.FetchListTask owner;

    ReconnectToastRunnable(MoneyTransferActivity.FetchListTask fetchListTask) {
        owner = fetchListTask;
    }

    @Override
    public final void run() {
        // The alert is shown on the owning FetchListTask's
        // activity.
        Toast.makeText(owner.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}

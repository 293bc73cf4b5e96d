/*
 * Shows an info dialog with the connection-closed message on the activity of the FetchDataTask it
 * was built with, as a Runnable so it can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.speed.rocket.R;

final class ConnectionClosedDialogRunnable implements Runnable
{
    final MoneyTransferActivity.FetchDataTask task;

    ConnectionClosedDialogRunnable(MoneyTransferActivity.FetchDataTask fetchDataTask) {
        this.task = fetchDataTask;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showInfoDialog(task.activity, task.activity.getString(R.string.connection_closed_alert));
    }
}

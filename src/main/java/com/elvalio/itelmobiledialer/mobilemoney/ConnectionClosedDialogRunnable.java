package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.speed.rocket.R;

final class ConnectionClosedDialogRunnable implements Runnable
{
    final MoneyTransferActivity.FetchDataTask activity;

    ConnectionClosedDialogRunnable(MoneyTransferActivity.FetchDataTask fetchDataTask) {
        this.activity = fetchDataTask;
    }

    @Override
    public final void run() {
        // Shows the connection-closed error through the activity field of the FetchDataTask it was
        // built with.
        MoneyTransferActivity.showInfoDialog(activity.activity, activity.activity.getString(R.string.connection_closed_alert));
    }
}

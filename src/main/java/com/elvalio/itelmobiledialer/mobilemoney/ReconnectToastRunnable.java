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
        // Toast length 0 is Toast.LENGTH_SHORT. The alert is shown on the owning FetchListTask's
        // activity.
        Toast.makeText(owner.activity, R.string.connection_closed_alert, 0).show();
    }
}

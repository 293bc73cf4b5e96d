package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.speed.rocket.R;

final class UpdateFailedRunnable implements Runnable
{
    final CountryDataTask task;

    UpdateFailedRunnable(CountryDataTask updateTask) {
        task = updateTask;
    }

    @Override
    public final void run() {
        // The toast shows on the thread of the handler this runnable
        // is posted to.
        Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }
}

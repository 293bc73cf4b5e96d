/*
 * Fetches the country list in the background over the shared TransferSession connection, with the
 * shared progress dialog up meanwhile. onPreExecute prepares the dialog on the UI thread.
 * doInBackground then connects if needed and does one of three things: requests the countries,
 * dismisses the dialog when there are no request parameters, or dismisses it and posts a failure
 * toast through the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.speed.rocket.R;

final class CountryDataTask extends AsyncTask
{
    final MoneyTransferActivity activity;
    final String[] requestParams;

    CountryDataTask(MoneyTransferActivity activity, String[] requestParams) {
        this.activity = activity;
        this.requestParams = requestParams;
    }

    @Override
    protected final void onPreExecute() {
        // A new dialog is shown only when the shared one isn't already up;
        // TransferSession.progressDialog must be non-null here because isShowing is called on it.
        if (!TransferSession.progressDialog.isShowing()) {
            TransferSession.progressDialog.dismiss();
            TransferSession.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        }
        TransferSession.progressDialog.setCancelable(true);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        if (!MoneyTransferActivity.manager.isConnected()) {
            MoneyTransferActivity.manager.connect();
        }
        // Checked again because connect may fail and leave the session disconnected.
        if (MoneyTransferActivity.manager.isConnected()) {
            if (requestParams.length > 0) {
                TransferApi.fetchCountries(MoneyTransferActivity.manager.getConnection(), requestParams, TransferSession.sourceScreen, TransferSession.returningFromConfirm);
            } else {
                TransferSession.progressDialog.dismiss();
            }
        } else {
            TransferSession.progressDialog.dismiss();
            activity.handler.post(new UpdateFailedRunnable(this));
        }
        return null;
    }
}

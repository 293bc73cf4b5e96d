/*
 * Finishes the money-transfer activity when its broadcast arrives, whatever the intent carries;
 * the activity decides when to register it and for which action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes Mobile Money when the dialer's dial pad was opened. */
final class DialpadReceiver extends BroadcastReceiver {
    private final MoneyTransferActivity activity;

    DialpadReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}

/*
 * Finishes the money-transfer activity when its broadcast arrives and ignores what the intent
 * carries; the activity decides when to register it and for which action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes Mobile Money when the dialer went back to its start screen. */
final class SplashReceiver extends BroadcastReceiver {
    private final MoneyTransferActivity activity;

    SplashReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}

/*
 * Builds the launcher's tab bar, where each tab runs a whole activity, and starts loading the
 * contact cache so the call log and phone book can show names. The hosted activities call
 * showDialer and handleBack to switch tabs, and the dialer tab is the home position.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.mobiledialer.speed.rocket.R;

/**
 * Launcher screen that hosts the dialer, the call log and the phone book as tabs. The hosted
 * screens reach it through getParent().
 */
public class RootActivity extends TabActivity {
    /**
     * The dialer's tab index; it matches the order of the addTab calls in onCreate.
     */
    static final int DIALER_TAB = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "dialer", R.string.dialer, ITelMobileDialerGUI.class);
        addTab(tabHost, "calllog", R.string.call_history, CallLogActivity.class);
        addTab(tabHost, "phonebook", R.string.contacts, PhoneBookActivity.class);
        tabHost.setCurrentTab(DIALER_TAB);

        // The cache loads in the background after the tabs exist, and its broadcast tells the
        // lists when it is done.
        ContactCache.load(this);
    }

    private void addTab(TabHost tabHost, String tag, int label, Class<?> screen) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, screen)));
    }

    public void showDialer() {
        getTabHost().setCurrentTab(DIALER_TAB);
    }

    /** Back from a hosted screen returns to the dialer; back on the dialer leaves the app. */
    public void handleBack() {
        if (getTabHost().getCurrentTab() != DIALER_TAB) {
            showDialer();
        } else {
            finish();
        }
    }
}

/*
 * Process-wide singleton created on first use. getInstance is synchronized, so concurrent first
 * calls get one object, and each resume overwrites the stored wall-clock time.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/** Remembers when one of the app's screens last came to the foreground. */
public final class ActivityTracker {
    private static ActivityTracker instance;
    private long lastResumed;

    public static synchronized ActivityTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void onActivityResumed() {
        lastResumed = System.currentTimeMillis();
    }
}

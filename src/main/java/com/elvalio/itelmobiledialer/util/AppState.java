/*
 * Static record of the last refresh time. The field is volatile, so a write from one thread is
 * visible to readers on other threads.
 */
package com.elvalio.itelmobiledialer.util;

/** When the app was last brought to the foreground on a screen that needs fresh data. */
public final class AppState {
    private static volatile long lastRefresh;

    private AppState() {
    }

    public static void refresh() {
        lastRefresh = System.currentTimeMillis();
    }
}

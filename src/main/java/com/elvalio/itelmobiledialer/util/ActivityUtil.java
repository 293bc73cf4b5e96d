/*
 * Stateless static helpers: one sets the app theme on a screen, the other turns a duration count
 * into a clock-style string.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;

import com.elvalio.mobiledialer.speed.rocket.R;

public final class ActivityUtil {
    private ActivityUtil() {
    }

    /** Gives the screen the app's theme; called before its content view is set. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * Formats a call duration as m:ss, or h:mm:ss from an hour on. The duration is counted in units
     * of minInSec seconds each (1 for a duration in seconds, 60 for one in minutes); 0 counts as 1.
     */
    public static String formatDuration(long duration, int minInSec) {
        // A duration of 75 with minInSec 1 is 75 s, which gives 1:15. A duration of 60 with
        // minInSec 60 is 3600 s, which gives 1:00:00. A negative minInSec also counts as 1.
        long seconds = duration * Math.max(minInSec, 1);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }
}

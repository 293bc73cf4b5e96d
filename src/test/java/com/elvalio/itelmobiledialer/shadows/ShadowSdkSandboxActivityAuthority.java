/*
 * Supplies, from SDK 34 on, the static sandbox check of a platform class that is not in the public
 * SDK, so Robolectric answers it here.
 */
package com.elvalio.itelmobiledialer.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager asks this service, which Robolectric lacks, about each hosted screen. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", minSdk = 34, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Both arguments are ignored: every intent counts as a non-sandbox one.
        return false;
    }
}

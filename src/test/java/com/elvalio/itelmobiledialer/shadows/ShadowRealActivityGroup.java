package com.elvalio.itelmobiledialer.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets ActivityGroup's real code (its hosted screens) run in place of Robolectric's fake. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowHostedActivity {
}

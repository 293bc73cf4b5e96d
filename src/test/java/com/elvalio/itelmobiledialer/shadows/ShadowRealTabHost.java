package com.elvalio.itelmobiledialer.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost's real code run in place of Robolectric's fake. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}

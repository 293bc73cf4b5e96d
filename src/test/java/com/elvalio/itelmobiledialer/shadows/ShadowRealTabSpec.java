package com.elvalio.itelmobiledialer.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec's real code run in place of Robolectric's fake. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}

/*
 * Makes a hosted screen's getParent return its host: when the inherited shadow lookup finds no
 * parent, the value is read from the real activity's mParent field.
 */
package com.elvalio.itelmobiledialer.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's getParent() ignores the parent that LocalActivityManager gives a hosted screen. */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // A parent known to the inherited shadow wins; if mParent is also null, a top-level
        // activity still gets null.
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }
}

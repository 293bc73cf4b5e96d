/*
 * Robolectric test of RootActivity as a tab host. Launching it shows ITelMobileDialerGUI, tab 1
 * hosts CallLogActivity with the root as its parent, and showDialer brings back tab 0 and the
 * dialer.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;

import com.elvalio.itelmobiledialer.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    @Before
    public void setUp() {
        // Runs before each launch, so every test builds RootActivity from the state
        // TestSupport.reset leaves.
        TestSupport.reset();
    }

    @Test
    public void launchShowsTheDialerAndHostsTheOtherScreens() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertTrue(root.getCurrentActivity() instanceof ITelMobileDialerGUI);

        root.getTabHost().setCurrentTab(1);
        assertTrue(root.getCurrentActivity() instanceof CallLogActivity);
        // getParent returning the root object itself shows that the call log runs embedded in the
        // host, not as an activity started on its own.
        assertSame(root, root.getCurrentActivity().getParent());

        root.showDialer();
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertTrue(root.getCurrentActivity() instanceof ITelMobileDialerGUI);
    }
}

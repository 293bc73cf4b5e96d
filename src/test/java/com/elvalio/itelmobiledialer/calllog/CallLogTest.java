/*
 * Robolectric tests that drive the call-log tab inside the launcher activity. Calls are written
 * straight into the database, and contacts go into the in-memory provider. Each test resets shared
 * state, opens one pager page, waits for that fragment's cursor, and then checks rows through the
 * list's child views, so a row has to be laid out before it can be read.
 */
package com.elvalio.itelmobiledialer.calllog;

import static com.elvalio.itelmobiledialer.TestSupport.addCall;
import static com.elvalio.itelmobiledialer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.speed.rocket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tall screen qualifier keeps the few rows of most tests on screen at once, so getChildAt can
 * reach each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallLogTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000. The L suffix makes the product a long.
     */
    private static final long DAY = 24 * 3600000L;
    /**
     * Read once per test instance; calls dated from it fall under the Today header.
     */
    private final long now = System.currentTimeMillis();
    private TestSupport.Contacts contacts;
    private RootActivity root;
    private CallLogActivity screen;

    @Before
    public void setUp() {
        TestSupport.reset();
        contacts = TestSupport.contacts();
    }

    /**
     * Tab 1 of the launcher holds the call log. Page 0 lists every call and page 1 only missed
     * ones, as the tests below check. The wait ends when the first cursor arrives, not when the
     * list is drawn.
     */
    private CallLogFragment open(int page) {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTab(1);
        screen = (CallLogActivity) root.getCurrentActivity();
        screen.viewPager.setCurrentItem(page);
        CallLogFragment fragment = (CallLogFragment) screen.pagerAdapter.getItem(page);
        idleUntil(() -> fragment.cursor != null);
        return fragment;
    }

    private static ListView list(CallLogFragment fragment) {
        return fragment.getView().findViewById(R.id.list_call_logs);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits until both the fragment's item count and the number of list children equal rows, so
     * the list on screen reflects the load being awaited.
     */
    private static void reloaded(CallLogFragment fragment, int rows) {
        idleUntil(() -> fragment.itemCount == rows && list(fragment).getChildCount() == rows);
    }

    /**
     * Type 0 shows as an answered call in black and type 2 as a missed call in red, and type 2 is
     * the only one that reaches the missed page. Durations of 75 and 3600 seconds show as 1:15 and
     * 1:00:00.
     */
    @Test
    public void viewListsCallsNewestFirstWithDayHeadersNamesAndTypes() {
        contacts.add("Alice", "5551234", false);
        addCall("5559999", 2, now - DAY, "5");
        addCall("5551234", 0, now, "75");
        addCall("5550000", 1, now - 3 * DAY, "3600");
        CallLogFragment all = open(0);
        // The contact's name can show up after the rows themselves, so the test waits for it
        // separately.
        idleUntil(() -> "Alice".equals(text(list(all).getChildAt(0), R.id.pcl_name)));

        ListView list = list(all);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        // Rows come newest first: today's call, then yesterday's, then the one from three days
        // back.
        assertEquals("Today", text(first, R.id.header));
        assertEquals("5551234", text(first, R.id.pcl_number));
        assertEquals("1:15", text(first, R.id.pcl_duration));
        assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.pcl_name)).getCurrentTextColor());

        View missed = list.getChildAt(1);
        assertEquals("Yesterday", text(missed, R.id.header));
        // With no matching contact, the number fills the name slot and the number slot reads
        // Unknown.
        assertEquals("5559999", text(missed, R.id.pcl_name));
        assertEquals("Unknown", text(missed, R.id.pcl_number));
        assertEquals(0xFFD32F2F, ((TextView) missed.findViewById(R.id.pcl_name)).getCurrentTextColor());
        assertEquals("1:00:00", text(list.getChildAt(2), R.id.pcl_duration));

        CallLogFragment missedOnly = (CallLogFragment) screen.pagerAdapter.getItem(1);
        idleUntil(() -> missedOnly.itemCount == 1);
        missedOnly.cursor.moveToFirst();
        assertEquals("5559999", missedOnly.cursor.getString(missedOnly.cursor.getColumnIndex("number")));
    }

    @Test
    public void tapOnACallPutsItsNumberIntoTheDialer() {
        addCall("5551234", 0, now, "10");
        CallLogFragment all = open(0);
        reloaded(all, 1);

        // The tap switches the tab host to the dialer, and the dialer's first content child then
        // holds the tapped number.
        list(all).getChildAt(0).findViewById(R.id.log_item).performClick();

        assertEquals(0, root.getTabHost().getCurrentTab());
        ITelMobileDialerGUI dialer = (ITelMobileDialerGUI) root.getCurrentActivity();
        ViewGroup content = dialer.findViewById(android.R.id.content);
        assertEquals("5551234", ((EditText) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void deleteRemovesTheTickedCallsThenSelectAllEmptiesTheLog() {
        // The id of call 111, deleted later through the context menu by its row id.
        long keep = addCall("111", 0, now, "1");
        addCall("222", 0, now - 1000, "1");
        addCall("333", 0, now - 2000, "1");
        CallLogFragment all = open(0);
        reloaded(all, 3);

        // The delete menu item enters selection mode. A tap then ticks a row instead of dialing,
        // and take_action deletes the ticked rows, leaving 111 and 333.
        all.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        ShadowLooper.idleMainLooper();
        list(all).getChildAt(1).findViewById(R.id.log_item).performClick();
        assertEquals(View.VISIBLE, list(all).getChildAt(1).findViewById(R.id.item_select).getVisibility());
        all.getView().findViewById(R.id.take_action).performClick();
        reloaded(all, 2);
        assertEquals("111", text(list(all).getChildAt(0), R.id.pcl_name));
        assertEquals("333", text(list(all).getChildAt(1), R.id.pcl_name));

        // The menu item reports keep as its adapter id, which is how the fragment finds the call
        // to delete.
        all.onContextItemSelected(new ContextItem(R.id.delete_item, keep));
        reloaded(all, 1);

        // Select-all followed by deleteOK empties the log. Opening delete again on the empty log
        // hides the select-all header.
        all.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        all.selectAllCheckBox.performClick();
        all.onOptionsItemSelected(new RoboMenuItem(R.id.deleteOK));
        reloaded(all, 0);

        all.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        assertEquals(View.GONE, all.getView().findViewById(R.id.select_all_header).getVisibility());
    }

    @Test
    public void selectAllOnTheMissedTabDeletesOnlyTheMissedCalls() {
        addCall("111", 0, now, "1");
        // Two passes: the first confirms with take_action and the second with the deleteOK menu
        // item. Each pass adds one missed call and deletes it from the missed page, and the
        // answered call 111 must survive both.
        for (boolean byMenu : new boolean[]{false, true}) {
            addCall("222", 2, now - 1000, "1");
            CallLogFragment missed = open(1);
            reloaded(missed, 1);
            missed.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
            missed.selectAllCheckBox.performClick();
            if (byMenu) {
                missed.onOptionsItemSelected(new RoboMenuItem(R.id.deleteOK));
            } else {
                missed.getView().findViewById(R.id.take_action).performClick();
            }
            reloaded(missed, 0);
        }
        CallLogFragment all = (CallLogFragment) screen.pagerAdapter.getItem(0);
        reloaded(all, 1);
        assertEquals("111", text(list(all).getChildAt(0), R.id.pcl_name));
    }

    @Test
    public void backOnTheCallLogShowsTheDialer() {
        open(0);
        // Back is consumed by the call-log screen, which switches the tab host to the dialer tab.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, root.getTabHost().getCurrentTab());
    }

    @Test
    public void loadedContactsRebindTheListWithTheirNames() {
        addCall("5551234", 0, now, "10");
        CallLogFragment all = open(0);
        reloaded(all, 1);
        // Confirms the row first shows no contact, so the later name can only come from the
        // reload.
        idleUntil(() -> text(list(all).getChildAt(0), R.id.pcl_number).equals("Unknown"));

        contacts.add("Alice", "555 1234", false);
        ContactCache.load(root);

        idleUntil(() -> text(list(all).getChildAt(0), R.id.pcl_name).equals("Alice"));
    }

    @Test
    public void pagingLoadsTheNextFiftyAndStopsAtTheEnd() {
        // Sixty calls with distinct numbers, each one second older than the last. The first load
        // gives 50 rows, scrolling to row 49 loads up to 60, and scrolling to row 59 loads once
        // more and returns a new cursor that still holds 60.
        for (int i = 0; i < 60; i++) {
            addCall("1" + i, 0, now - i * 1000L, "1");
        }
        CallLogFragment all = open(0);
        idleUntil(() -> all.itemCount == 50);

        list(all).setSelection(49);
        idleUntil(() -> all.itemCount == 60);
        Cursor second = all.cursor;
        list(all).setSelection(59);
        idleUntil(() -> all.cursor != second);
        Cursor third = all.cursor;
        assertEquals(60, all.itemCount);

        // The third load brought nothing new, so binding the last row again loads nothing.
        list(all).setSelection(0);
        list(all).setSelection(59);
        // The condition holds at once, so this only idles the main looper a single time; an extra
        // load would have replaced the cursor.
        TestSupport.idleUntil(() -> true);
        assertSame(third, all.cursor);
        // page counts the loads made so far, which is three here.
        assertEquals(3, all.page);
    }

    @Test
    public void aDayHeaderHeadsOnlyTheFirstCallOfEachDay() {
        // Two calls today and one from two days back. Only the first row of each day shows its
        // header, and outside selection mode no checkbox is ticked.
        addCall("1", 0, now, "1");
        addCall("2", 0, now - 1000, "1");
        addCall("3", 0, now - 2 * DAY, "1");
        CallLogFragment all = open(0);
        reloaded(all, 3);

        ListView list = list(all);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.header_spec).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.header_spec).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.header_spec).getVisibility());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.item_select)).isChecked());
    }

    /** A context-menu item on the list row with the given id. */
    private static final class ContextItem extends RoboMenuItem {
        /**
         * Returned as the adapter id in getMenuInfo, and the fragment's context-menu handling
         * reads it to pick the call.
         */
        private final long rowId;

        ContextItem(int itemId, long rowId) {
            super(itemId);
            this.rowId = rowId;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            // The view is null and the position is 0; only the id matters to these tests.
            return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
        }
    }
}

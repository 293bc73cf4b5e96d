/*
 * Tests the phone book screen that RootActivity hosts on tab 2, using contacts from the fake
 * provider that TestSupport.contacts fills. ContactsFragment page 0 lists all contacts with a
 * phone number, and page 1 lists only the starred ones. The tests cover alphabetical letter
 * headers, the search box and search view, the side index touch, the section builder, the add and
 * open intents, presence rows read from CallLogDatabase, and handing back to the host. open builds
 * the host, selects the page and waits until the loader has filled the list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.model.ContactPresence;
import com.elvalio.mobiledialer.speed.rocket.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhoneBookTest {
    private TestSupport.Contacts contacts;
    private RootActivity root;
    private PhoneBookActivity screen;
    /**
     * Holds the id that add returned for the only starred contact. It is used to check the view
     * intent and as the presence key.
     */
    private long bob;

    @Before
    public void setUp() {
        TestSupport.reset();
        contacts = TestSupport.contacts();
        contacts.add("Alice", "555 0001", false);
        contacts.add("1-800 Flowers", "18003569377", false);
        bob = contacts.add("Bob", "555 0002", true);
        contacts.add("Adam", "555 0003", false);
        // This contact has no number, so the lists show four contacts, and Bob alone is starred,
        // so Favourites shows one.
        contacts.add("No Phone", null, false);
    }

    private ContactsFragment open(int page, int rows) {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Tab 2 holds PhoneBookActivity. The pager page must be set before the fragment is fetched
        // from the adapter.
        root.getTabHost().setCurrentTab(2);
        screen = (PhoneBookActivity) root.getCurrentActivity();
        screen.viewPager.setCurrentItem(page);
        ContactsFragment fragment = (ContactsFragment) screen.pagerAdapter.getItem(page);
        // The cursor count and the laid-out rows are waited for separately. With 44 rows only the
        // rows on screen become children, so at least min(rows, 4) are required.
        idleUntil(() -> fragment.cursorAdapter != null && fragment.cursorAdapter.getCount() == rows
                && fragment.getListView().getChildCount() >= Math.min(rows, 4));
        return fragment;
    }

    private static String name(ContactsFragment fragment, int row) {
        // Child index equals list position only while the list is scrolled to the top, as it is
        // right after open.
        return ((TextView) fragment.getListView().getChildAt(row).findViewById(R.id.tvName)).getText().toString();
    }

    private static View header(ContactsFragment fragment, int row) {
        return fragment.getListView().getChildAt(row).findViewById(R.id.head);
    }

    @Test
    public void allListsNamedContactsWithPhonesUnderLetterHeadersAndFavouritesTheStarred() {
        // Sorted order is "1-800 Flowers" under "#", then Adam and Alice under "A", then Bob under
        // "B".
        ContactsFragment all = open(0, 4);
        assertEquals("1-800 Flowers", name(all, 0));
        assertEquals("#", ((TextView) all.getListView().getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("Adam", name(all, 1));
        assertEquals("A", ((TextView) all.getListView().getChildAt(1).findViewById(R.id.header)).getText().toString());
        // Alice shares Adam's initial, so her row hides its header. Bob starts a new letter, so
        // his shows it.
        assertEquals(View.GONE, header(all, 2).getVisibility());
        assertEquals("Bob", name(all, 3));
        assertEquals(View.VISIBLE, header(all, 3).getVisibility());

        ContactsFragment favourites = (ContactsFragment) screen.pagerAdapter.getItem(1);
        idleUntil(() -> favourites.cursorAdapter.getCount() == 1 && favourites.getListView().getChildCount() == 1);
        assertEquals("Bob", name(favourites, 0));
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAllAgain() {
        ContactsFragment all = open(0, 4);
        all.searchText.setText("Al");
        // "Al" matches Alice but not Adam. Column 1 of the cursor holds the display name.
        idleUntil(() -> all.cursorAdapter.getCount() == 1);
        assertEquals("Alice", ((android.database.Cursor) all.cursorAdapter.getItem(0)).getString(1));

        all.searchText.setText("");
        idleUntil(() -> all.cursorAdapter.getCount() == 4);

        // The search view appears later than the text field, so it is waited for before a query is
        // set on it.
        idleUntil(() -> all.searchView != null);
        all.searchView.setQuery("Bo", false);
        idleUntil(() -> all.cursorAdapter.getCount() == 1);
    }

    @Test
    public void aSearchRestartsTheLoaderOnlyWhenTheTextChanges() {
        ContactsFragment all = open(0, 4);
        all.searchContacts("Bo");
        Loader<?> first = LoaderManager.getInstance(all).getLoader(0);
        all.searchContacts("Bo");
        // Repeating the same text keeps the same loader object. Only a change of text replaces it.
        assertSame(first, LoaderManager.getInstance(all).getLoader(0));
        all.searchContacts("");
        assertNotSame(first, LoaderManager.getInstance(all).getLoader(0));
    }

    @Test
    public void touchingTheSideIndexJumpsToTheSectionAndShowsItsLetter() {
        for (int i = 10; i < 50; i++) {
            // Forty extra names, all starting with "C", give four sections (#, A, B, C) and 44
            // rows. Each section gets a quarter of the index height.
            contacts.add("Carl " + i, "555 01" + i, false);
        }
        ContactsFragment all = open(0, 44);
        CustomLinearLayout index = all.sideIndex;
        float slice = index.getHeight() / 4f;

        // 2.5 slices falls in the third slice, section B, whose first row is Bob at position 3.
        touch(index, MotionEvent.ACTION_DOWN, slice * 2.5f);
        idleUntil(() -> all.getListView().getFirstVisiblePosition() == 3);
        assertEquals("B", all.scrollText.getText().toString());
        assertEquals(View.VISIBLE, all.scrollText.getVisibility());

        // Past either end of the index, the touch stays on the last or the first section.
        touch(index, MotionEvent.ACTION_DOWN, index.getHeight() * 2f);
        idleUntil(() -> all.getListView().getFirstVisiblePosition() == 4);
        assertEquals("C", all.scrollText.getText().toString());
        touch(index, MotionEvent.ACTION_DOWN, slice * 0.5f);
        idleUntil(() -> all.getListView().getFirstVisiblePosition() == 0);
        assertEquals("#", all.scrollText.getText().toString());
        // Lifting the finger hides the letter but keeps it in the layout.
        touch(index, MotionEvent.ACTION_UP, slice * 0.5f);
        assertEquals(View.INVISIBLE, all.scrollText.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The fixed x of 5 lies inside the index.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    @Test
    public void sectionsHaveOneEntryPerInitialWithHashForOtherCharacters() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name"});
        for (String name : new String[]{"1 Taxi", "2 Pizza", "adam", "Alice", "Bob"}) {
            cursor.addRow(new Object[]{name});
        }
        // Each section is {letter, first position}. Names starting with a digit go under "#", and
        // "adam" falls under "A" with "Alice", so case is ignored. The positions are 0, 2 and 4.
        ArrayList<Object[]> sections = CustomLinearLayout.buildSections(cursor, "display_name");
        assertEquals(3, sections.size());
        assertEquals("#", sections.get(0)[0]);
        assertEquals(0, sections.get(0)[1]);
        assertEquals("A", sections.get(1)[0]);
        assertEquals(2, sections.get(1)[1]);
        assertEquals("B", sections.get(2)[0]);
        assertEquals(4, sections.get(2)[1]);
    }

    @Test
    public void addButtonAndMenuItemOpenTheNewContactScreen() {
        ContactsFragment all = open(0, 4);
        all.getView().findViewById(R.id.add_contact).performClick();
        // getNextStartedActivity removes the intent it returns, so the menu check below sees its
        // own intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());

        all.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.add_contact));
        assertEquals(Intent.ACTION_INSERT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void tappingAContactOpensIt() {
        ContactsFragment all = open(0, 4);
        // Row 3 is Bob. The click goes to the row's content view, not to the row itself.
        all.getListView().getChildAt(3).findViewById(R.id.content).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob), intent.getData());
    }

    @Test
    public void presenceRowsFillThePresenceMap() {
        ContentValues values = new ContentValues();
        values.put("_id", bob);
        values.put("number", "555 0002");
        values.put("presencestate", 1);
        values.put("presencenote", "At work");
        // The presence row is written straight into the database and keyed by the same id the
        // contact list uses.
        CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("presence", null, values);

        ContactsFragment all = open(0, 4);
        // presenceMap is private and is read by reflection. It fills asynchronously after the list
        // loads.
        Map<Long, ContactPresence> presence = ReflectionHelpers.getField(all, "presenceMap");
        idleUntil(() -> presence.containsKey(bob));
        assertEquals("At work", presence.get(bob).presenceNote);
        assertEquals(1, presence.get(bob).presenceState);
    }

    @Test
    public void backOnThePhoneBookIsHandedToTheHost() {
        open(0, 4);
        // Back on the phone book is not handled there: the host switches to tab 0 and the dialer.
        screen.onBackPressed();
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertTrue(root.getCurrentActivity() instanceof com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI);
    }
}

/*
 * Shows a searchable phone-book list of contacts that have a phone number, either all contacts
 * from the contacts provider or a favorites set, with letter headers and an alphabetical side
 * index. Two loaders feed it: loader 0 produces the contact cursor that ContactsAdapter binds into
 * rows, and loader 1 fills a map of presence details keyed by contact ID. Typing in the search box
 * ends in searchContacts, which stores the query and restarts loader 0, so onCreateLoader builds a
 * filtered query. Each contact load rebuilds the section list for the side index, and drags
 * handled by SideIndexGestureListener add up to a vertical offset that scrollToSectionIndex maps
 * to a section, whose label it shows and whose first row it selects.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.model.ContactPresence;
import com.elvalio.itelmobiledialer.util.FastScrollListener;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.mobiledialer.speed.rocket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ContactsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Running drag offsets from SideIndexGestureListener.onScroll. They are static, so every
     * instance of the fragment, one per tab, shares them; scrollToSectionIndex reads
     * scrollOffsetY.
     */
    static float scrollOffsetX, scrollOffsetY;
    static float scrollOffsetXAlt, scrollOffsetYAlt;
    GestureDetector gestureDetector;
    /**
     * Application context saved in onCreateView. The ContactsAdapter constructor and the gesture
     * detectors read it, so they must be created after onCreateView has run.
     */
    static Context appContext;
    /**
     * Static, so one flag serves every instance; it is set true on activity creation, on resume
     * and after each contact load.
     */
    public static boolean loadNeeded = true;
    /**
     * Current name filter, where null means no filter. searchContacts turns empty text into null,
     * and onCreateLoader uses the filter URI only when this is non-empty.
     */
    String searchQuery;
    SearchView searchView;
    ContactsAdapter cursorAdapter;
    private Bundle savedState;
    private View rootView = null;
    public ContactType contactType = ContactType.all;
    private ListView listView = null;
    TextView scrollText = null;
    CustomLinearLayout sideIndex = null;
    private RelativeLayout mainWindow = null;
    private ViewTreeObserver treeObserver = null;
    EditText searchText = null;
    private ImageButton addContactButton = null;
    View unusedView = null;
    private FastScrollListener fastScrollListener;
    private Handler handler = null;
    /**
     * Each entry is an Object[] whose element 0 is the section label and element 1 the list
     * position where that section starts, as scrollToSectionIndex reads them.
     */
    private ArrayList<Object[]> sectionIndex = null;
    private boolean firstLoad = true;
    private static boolean dirty = false;
    /**
     * Presence details keyed by contact ID. Loader 1's onLoadFinished fills it under the map's own
     * lock, and onLoaderReset clears it.
     */
    private HashMap<Long, ContactPresence> presenceMap = null;
    private String[] projection;

    /**
     * The type chosen here decides which loader onCreateLoader returns for id 0.
     */
    public static ContactsFragment newInstance(ContactType contactType) {
        ContactsFragment fragment = new ContactsFragment();
        fragment.contactType = contactType;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        appContext = inflater.getContext().getApplicationContext();
        rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        savedState = savedInstanceState;

        // The adapter starts with no cursor; onLoadFinished swaps one in when loader 0 delivers.
        cursorAdapter = new ContactsAdapter();
        setListAdapter(cursorAdapter);
        loadNeeded = true;

        handler = new Handler();
        mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);
        searchText = (EditText) rootView.findViewById(R.id.searchText);
        // Every edit runs searchContacts with the full text of the box.
        searchText.addTextChangedListener(new SearchTextWatcher());

        addContactButton = (ImageButton) rootView.findViewById(R.id.add_contact);
        addContactButton.requestFocus();
        addContactButton.setOnClickListener(new ContactAddClickListener(this));
        scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
        scrollText.setVisibility(View.INVISIBLE);

        treeObserver = mainWindow.getViewTreeObserver();
        treeObserver.addOnPreDrawListener(new ContactsPreDrawListener(this));
        listView = (ListView) rootView.findViewById(android.R.id.list);
        fastScrollListener = new FastScrollListener(cursorAdapter);
        listView.setOnScrollListener(fastScrollListener);
        sideIndex = (CustomLinearLayout) rootView.findViewById(R.id.side_index);

        // Detector for side-index drags; its listener updates the shared offsets and calls
        // scrollToSectionIndex.
        gestureDetector = new GestureDetector(appContext, new SideIndexGestureListener());

        sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

        new GestureDetector(appContext, new ScrollOffsetGestureListener());
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setHasOptionsMenu(true);
        savedState = savedInstanceState;
        if (savedInstanceState != null) {
            // Reads the flag under the same key that onSaveInstanceState writes.
            firstLoad = savedInstanceState.getBoolean("fisrtLoad");
        }

        LoaderManager.getInstance(this).initLoader(0, null, this);
        // The map is created before loader 1 starts because onLoadFinished for id 1 writes into
        // it.
        presenceMap = new HashMap<>();
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNeeded = true;
        mainWindow.requestFocus();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollText.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    /**
     * Always returns true. Example: the box goes from "ann" to "ann", so nothing changes; from
     * "ann" to "", the query becomes null and loader 0 restarts with the full list; from "" to "",
     * both values are null and nothing happens.
     */
    public boolean searchContacts(final String text) {
        String newText = text;
        Log.i("ContactsFragment", "searchText() new text: " + newText);

        // Update the search filter, and restart the loader to do a new query
        // with this filter.

        // An empty query counts as no query.
        newText = TextUtils.isEmpty(newText) ? null : newText;

        // Don't do anything if the query hasn't changed; otherwise store
        // the new query and restart the loader with it.
        if ((searchQuery != null) || (newText != null)) {
            if (searchQuery != null && searchQuery.equals(newText)) {
                return true;
            }

            searchQuery = newText;
            // restartLoader drops the old loader, so onCreateLoader runs again and reads the new
            // searchQuery.
            LoaderManager.getInstance(this).restartLoader(0, null, this);

            return true;
        }

        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Id 0 is the contact list and any other id is presence.
        if (id == 0) {
            if (contactType == ContactType.favorite) {
                return new FavoriteContactsLoader(this, getActivity());
            }

            final String selection;

            // These four columns (ID, display name, lookup key and thumbnail URI) are the ones the
            // adapter and buildSections read.
            projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
            final Uri uri;
            // The selection is the same in both branches. It keeps rows whose display name is
            // neither null nor empty and whose HAS_PHONE_NUMBER is 1, and only the URI changes:
            // with a query, the encoded text is appended to CONTENT_FILTER_URI so the provider
            // matches names.
            if (!TextUtils.isEmpty(searchQuery)) {
                selection = "((" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " NOTNULL) AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND (" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " != '' ))";
                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
            } else {
                selection = "((" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " NOTNULL) AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND (" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " != '' ))";
                uri = ContactsContract.Contacts.CONTENT_URI;
            }

            // A locale-aware ascending sort keeps names in letter order, which the section headers
            // and the side index depend on because they compare neighbouring names.
            final String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC";
            return new CursorLoader(getActivity(), uri, projection, selection, null, sortOrder);
        } else {
            return new PresenceLoader(this, getActivity());
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == 0) {
            cursorAdapter.swapCursor(data);
            loadNeeded = true;
            if (data != null) {
                // Sections are rebuilt on every load, so the side index always matches the
                // current, possibly filtered, list.
                sectionIndex = CustomLinearLayout.buildSections(data, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY);
                sideIndex.setSections(sectionIndex);
                scrollText.setVisibility(View.GONE);
            }
        } else {
            // Each presence row becomes a ContactPresence read by column name. A later row with
            // the same contact ID replaces the earlier one.
            if (data != null && data.moveToFirst()) {
                do {
                    ContactPresence presenceDetails = new ContactPresence();
                    presenceDetails.contactId = data.getInt(data.getColumnIndex(ContactsContract.Contacts._ID));
                    presenceDetails.number = data.getString(data.getColumnIndex("number"));
                    presenceDetails.presenceState = data.getInt(data.getColumnIndex("presencestate"));
                    presenceDetails.presenceNote = data.getString(data.getColumnIndex("presencenote"));
                    synchronized(presenceMap) {
                        // The int contact ID is widened to the map's long key.
                        presenceMap.put((long) presenceDetails.contactId, presenceDetails);
                    }
                } while (data.moveToNext());
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (loader.getId() == 0) {
            // A null cursor empties the list until loader 0 delivers again.
            cursorAdapter.swapCursor(null);
        } else {
            presenceMap.clear();
        }
    }

    /**
     * Splits the side index height evenly among the sections. Example: a height of 520 with 26
     * sections gives 20 pixels per section, so a scrollOffsetY of 105 gives position 5, the sixth
     * section. Positions past either end are clamped to the first or last section.
     */
    public void scrollToSectionIndex() {
        if (sectionIndex != null && sectionIndex.size() > 0) {
            final double touchThresh = (double) sideIndex.getHeight() / (double) sectionIndex.size();
            int itemPosition = (int) ((double) scrollOffsetY / touchThresh);

            if (itemPosition >= sectionIndex.size()) {
                itemPosition = sectionIndex.size() - 1;
                Log.d("itemPosition converted", String.valueOf(itemPosition));
            }
            if (itemPosition < 0) {
                itemPosition = 0;
                Log.d("itemPosition converted", String.valueOf(itemPosition));
            }

            Log.d("Index Item Position", String.valueOf(itemPosition));

            final Object[] section = sectionIndex.get(itemPosition);
            String sectionLabel = (String) section[0];

            scrollText.setVisibility(View.VISIBLE);
            // Posts the label update to the handler created in onActivityCreated, so it runs on
            // that thread after the current gesture callback.
            handler.post(new ScrollTextUpdater(this, sectionLabel));

            // The section's start position is read back as text and parsed, so element 1 must
            // print as an integer.
            itemPosition = Integer.parseInt(section[1].toString());

            if (itemPosition < 0) {
                itemPosition = 0;
            }
            getListView().setSelection(itemPosition);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void hideKeyboard() {
        // Needs the fragment to be attached, because it uses getActivity for the input service,
        // and it uses the search box's window token.
        final InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onViewStateRestored reads back.
        outState.putBoolean("fisrtLoad", firstLoad);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.contact, menu);

        MenuItem searchItem = menu.findItem(R.id.app_bar_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = null;
        if (searchItem != null) {
            // The search view is the action view of the menu's search item. It gets the activity's
            // searchable info, and its query listener is given this fragment.
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.findViewById(com.karumi.dexter.R.id.search_button);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.add_contact:
                // Opens the contacts provider's insert screen. Other items return false, so their
                // handling goes on elsewhere.
                final Intent contactAddIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(contactAddIntent);
                return true;
            case R.id.app_bar_search:
                return false;
            default:
                return false;
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        if (searchView != null && !visible) {
            // Clears and submits an empty query when this page stops being visible, so the query
            // listener receives an empty query.
            searchView.setQuery("", true);
        }
    }


    public enum ContactType {
        all, favorite
    }

    /**
     * Built once per row by newView and stored as the view's tag, so bindView can reuse the child
     * views.
     */
    static final class ViewHolder {
        boolean showHeader;
        TextView headerView;
        LinearLayout headLayout;
        TextView nameView;
        ImageView photoView;
        LinearLayout contentLayout;
        ImageView callFreeIcon;
    }

    final class ContactsAdapter extends CursorAdapter {
        private HashMap<Long, Bitmap> thumbnailCache;

        public ContactsAdapter() {
            super(appContext, null, false);
            thumbnailCache = new HashMap<>();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Moves the cursor to the previous row and back; restoring the position is required
         * because bindView keeps reading the current row. Examples: the first row has no previous
         * name, so it returns true; "Bob" after "Adam" returns true; "Anna" after "Adam" returns
         * false; "3rd" after "Zed" returns false, because non-letter names never start a section
         * except on the first row.
         */
        private static boolean isFirstInSection(final Cursor cur) {
            int pos = cur.getPosition();
            String curName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String prevName = "";
            if (cur.moveToPosition(pos - 1)) {
                prevName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cur.moveToPosition(pos);

            if (prevName.equalsIgnoreCase("")) {
                return true;
            } else if (!Character.isLetter(curName.toUpperCase(Locale.ENGLISH).charAt(0))) {
                return false;
            } else if (!curName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(prevName
                    .toUpperCase(Locale.ENGLISH).substring(0, 1))) {
                return true;
            }

            return false;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            if (cursor == null) {
                return;
            }

            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.showHeader = isFirstInSection(cursor);

            final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            // The header shows the upper-cased first letter, or "#" when the name starts with a
            // non-letter.
            if (holder.showHeader) {
                holder.headLayout.setVisibility(View.VISIBLE);
                if (Character.isLetter(name.charAt(0))) {
                    holder.headerView.setText(name.substring(0, 1).toUpperCase());
                } else {
                    holder.headerView.setText("#");
                }
            } else {
                holder.headLayout.setVisibility(View.GONE);
            }

            holder.nameView.setText(name);

            final String uriStr = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // Null and empty URI strings both reach loadContactImage as null.
            if (TextUtils.isEmpty(uriStr)) {
                ImageUtil.loadContactImage(ContactsFragment.this.getActivity(), null, holder.photoView, name);
            } else {
                ImageUtil.loadContactImage(ContactsFragment.this.getActivity(), uriStr, holder.photoView, name);
            }

            cursor.getPosition();

            // The click listener gets the raw URI string, which may be null or empty.
            holder.contentLayout.setOnClickListener(new ContactRowClickListener(this, name, contactId, uriStr));
            view.setOnTouchListener(new ContactRowTouchListener(this));
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
            final LayoutInflater inflater = ContactsFragment.this.getLayoutInflater();
            final View view = inflater.inflate(R.layout.phonebook_contact_row, null);

            // From Honeycomb on, rows use the activated-state background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
            } else {
                view.setBackgroundResource(R.drawable.phonebook_list_background);
            }

            final ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.callFreeIcon = (ImageView) view.findViewById(R.id.callfree);
            holder.photoView = (ImageView) view.findViewById(R.id.contact_image);
            holder.headerView = (TextView) view.findViewById(R.id.header);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
            holder.headLayout = (LinearLayout) view.findViewById(R.id.head);
            // Rows are reused, so bindView works out this flag again for each row it binds.
            holder.showHeader = isFirstInSection(cursor);

            view.setTag(holder);

            return view;
        }
    }

    final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // The detector passes distance as previous minus current, so subtracting it makes a
            // downward drag increase scrollOffsetY.
            scrollOffsetX -= distanceX;
            scrollOffsetY -= distanceY;
            // The list jumps only while both running offsets are non-negative.
            if (scrollOffsetX >= 0 && scrollOffsetY >= 0) {
                scrollToSectionIndex();
            }
            // Hides the label when either event is a finger lift.
            if (e1.getAction() == MotionEvent.ACTION_UP || e2.getAction() == MotionEvent.ACTION_UP) {
                scrollText.setVisibility(View.INVISIBLE);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            // Returning true makes the detector report the down event as consumed.
            return true;
        }

    }

    final class ScrollOffsetGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Adds up drag distance the same way, into the Alt offsets, but never scrolls the
            // list.
            scrollOffsetXAlt -= distanceX;
            scrollOffsetYAlt -= distanceY;

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return true;
        }
    }

    private final class SearchTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Reads the whole box rather than the changed range, so each keystroke resends the
            // full query.
            searchContacts(searchText.getText().toString());
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    }

}

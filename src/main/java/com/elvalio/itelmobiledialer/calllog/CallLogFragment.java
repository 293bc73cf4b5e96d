/*
 * Shows one list of call log rows from a loader cursor, groups them under day headers, loads more
 * rows as the user scrolls, and lets the user delete rows. Data flows from CallLogLoader into
 * onLoadFinished, which swaps the cursor into CallLogAdapter, where newView builds a row and
 * bindView fills it. Selection state (inSelectionMode, selectedIds and selectAllCheckBox) is
 * shared by the adapter, the click handlers and the menu callbacks. Changes take effect by calling
 * adapter.notifyDataSetChanged() to rebind rows and invalidateOptionsMenu() to swap the delete
 * items. A contacts-loaded broadcast also rebinds rows so names and photos from ContactCache
 * appear.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.itelmobiledialer.util.ActivityUtil;
import com.elvalio.mobiledialer.speed.rocket.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class CallLogFragment extends Fragment implements View.OnClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * In the shown code only missed changes behaviour, narrowing deleteAllCallLogs when select-all
     * is ticked.
     */
    public enum CallLogType {all, voip, missed, accessNumber}

    /**
     * Row views are cached per inflated row through setTag, so bindView avoids findViewById; id
     * holds the _id of the row most recently bound, read by click handlers when the click happens.
     */
    static final class ViewHolder {
        long id;
        LinearLayout itemLayout;
        LinearLayout headerLayout;
        TextView headerText;
        TextView nameText;
        TextView numberText;
        ImageView typeIcon;
        TextView timeText;
        CheckBox checkBox;
        ImageView contactImage;
        TextView durationText;
        boolean showHeader;
    }

    /**
     * Visible only while in selection mode; its checkbox means every call log of this tab is
     * deleted, not just the ticked rows.
     */
    private LinearLayout selectAllHeader;
    CheckBox selectAllCheckBox;

    private ListView listView = null;
    final class CallLogAdapter extends androidx.cursoradapter.widget.CursorAdapter {

        public CallLogAdapter() {
            // Starts with no cursor; rows appear only after onLoadFinished swaps one in. The false
            // flag turns off automatic requery.
            super(CallLogFragment.this.getActivity(), null, false);
        }

        /**
         * Compares the day of the current row with the row before it and moves the cursor back
         * afterwards.
         */
        private boolean isFirstOfDay(Cursor cursor) {
            int current_position = cursor.getPosition();

            // Rows on the same calendar day in the default time zone format to the same string, so
            // the comparison ignores time of day.
            DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
            Date dateObj = new Date(cursor.getLong(cursor.getColumnIndex("date")));
            String curr_date_str = dateFormat.format(dateObj);

            String prev_date_str = "";
            // At position 0, moveToPosition(-1) returns false, prev_date_str stays empty and the
            // first row always gets a header.
            if (cursor.moveToPosition(current_position - 1)) {
                dateObj = new Date(cursor.getLong(cursor.getColumnIndex("date")));
                prev_date_str = dateFormat.format(dateObj);
            }
            // Restoring the position is required because bindView keeps reading columns for this
            // row after the call.
            cursor.moveToPosition(current_position);

            return (prev_date_str.equalsIgnoreCase("") || !curr_date_str.equalsIgnoreCase(prev_date_str));
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            // A null cursor leaves the recycled view showing whatever it last displayed.
            if (cursor == null)
                return;

            ViewHolder holder = (ViewHolder) view.getTag();
            // Recomputed on each bind because a recycled view may have been created for a
            // different row.
            holder.showHeader = isFirstOfDay(cursor);
            // Records the current scroll spot so onLoadFinished can restore it after a reload
            // swaps in a longer cursor.
            firstVisiblePosition = listView.getFirstVisiblePosition();

            View v = listView.getChildAt(0);
            firstVisibleTop = (v == null) ? 0 : v.getTop();

            // Outside selection mode the box is also unticked, so a recycled view never shows a
            // stale tick.
            if (inSelectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }

            // Binding the last loaded row restarts loader 0 unless the previous reload did not
            // grow the list; the first load must hold at least pageSize rows. Example: 50 rows
            // load, and binding row 49 restarts the loader. If it returns 73 rows, binding row 72
            // restarts it again. If that reload still returns 73, reachedEnd becomes true and
            // scrolling stops reloading.
            if (cursor.getPosition() == (itemCount - 1) && !reachedEnd && cursor.getCount() >= pageSize) {
                    androidx.loader.app.LoaderManager.getInstance(CallLogFragment.this).restartLoader(0, null, CallLogFragment.this);
            }

            if (holder.showHeader) {
                holder.headerLayout.setVisibility(View.VISIBLE);

                String date_string;

                DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
                Date dateObj = new Date(cursor.getLong(cursor.getColumnIndex("date")));

                date_string = dateFormat.format(dateObj);

                String current_date = dateFormat.format(new Date());
                // 24 * 3600000 is 86,400,000 ms, one day before now, so the header reads
                // "yesterday" for any row from the previous calendar day.
                String yesterDay = dateFormat.format(new Date(System.currentTimeMillis() - 24 * 3600000));

                if (date_string.equals(current_date)) {
                    date_string = CallLogFragment.this.getString(R.string.today);
                } else if (date_string.equals(yesterDay)) {
                    date_string = CallLogFragment.this.getString(R.string.yesterday);
                }

                holder.headerText.setText(date_string);

            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }

            // Columns are looked up by name on every bind; the cursor from CallLogLoader must
            // provide number, duration, mininsec, type, date and _id.
            String phonenumber = cursor.getString(cursor.getColumnIndex("number"));
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int minInSec = cursor.getInt(cursor.getColumnIndex("mininsec"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long call_date = cursor.getLong(cursor.getColumnIndex("date"));
            holder.id = cursor.getLong(cursor.getColumnIndex("_id"));

            // selectedIds holds boxed Long values, so contains compares by value and a row's tick
            // survives view recycling.
            if (selectedIds.contains(holder.id))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            // Time uses the device locale's short style, while headers use the fixed day pattern
            // above.
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

            Date date_time_obj = new Date(call_date);
            holder.timeText.setText(timeFormat.format(date_time_obj));

            // Call types: 0 outgoing, 1 incoming, 2 missed, 3 through access number
            if (type == 1) {
                holder.typeIcon.setBackgroundResource(R.drawable.incoming);
            } else if (type == 0) {
                holder.typeIcon.setBackgroundResource(R.drawable.outgoing);
            } else if (type == 2) {
                holder.typeIcon.setBackgroundResource(R.drawable.missed);
            } else if (type == 3) {
                holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            }

            // Missed calls (type 2) get a red name; every other type resets it to black because
            // the view may be recycled.
            if (type == 2) {
                holder.nameText.setTextColor(CallLogFragment.this.getResources().getColor(R.color.red));
            } else {
                holder.nameText.setTextColor(CallLogFragment.this.getResources().getColor(R.color.black));
            }

            // ContactCache may have no entry until contacts finish loading; the broadcast receiver
            // then rebinds the list.
            String phonenumberFromDB = ContactCache.nameByNumber.get(phonenumber);

            if (phonenumberFromDB != null && !phonenumberFromDB.equals("")) {
                holder.nameText.setText(phonenumberFromDB);
                holder.numberText.setText(phonenumber);
            } else {
                holder.nameText.setText(phonenumber);
                holder.numberText.setText(CallLogFragment.this.getString(R.string.unknown));
                // With no contact name, the number is shown as the name and also passed to the
                // image loader in place of a name.
                phonenumberFromDB = phonenumber;
            }

            String picturePath = ContactCache.imagePathByNumber.get(phonenumber);
            if (TextUtils.isEmpty(picturePath))
                ImageUtil.loadContactImage(CallLogFragment.this.getActivity(), null, holder.contactImage, phonenumberFromDB);
            else
                ImageUtil.loadContactImage(CallLogFragment.this.getActivity(), picturePath, holder.contactImage, phonenumberFromDB);

            // Requires duration to be a decimal integer string, since Long.parseLong throws on
            // null or other text.
            holder.durationText.setText(ActivityUtil.formatDuration(Long.parseLong(duration), minInSec).toString());

            // Listeners are replaced on each bind so the closures use this row's holder and number
            // rather than those of the row the view showed before.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inSelectionMode) {
                        // selectedIds.remove(holder.id) boxes the long to Long and removes by
                        // value, not by index.
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                            selectedIds.remove(holder.id);
                            selectAllCheckBox.setChecked(false);
                        } else {
                            holder.checkBox.setChecked(true);
                            selectedIds.add(holder.id);

                            // Select-all is ticked only when every loaded row is chosen, for
                            // example 50 ids selected out of 50 loaded rows.
                            if (itemCount == selectedIds.size())
                                selectAllCheckBox.setChecked(true);
                            else
                                selectAllCheckBox.setChecked(false);
                        }
                    } else {
                        openDialer(phonenumber);
                    }
                }
            });

            // Enters selection mode once. The rebind shows the checkboxes, and the menu refresh
            // lets onPrepareOptionsMenu swap the delete items.
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!inSelectionMode) {
                        inSelectionMode = true;
                        selectAllHeader.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setChecked(false);
                        adapter.notifyDataSetChanged();
                        if (CallLogFragment.this.getActivity() != null)
                            CallLogFragment.this.getActivity().invalidateOptionsMenu();
                    }
                    return true;
                }
            });

            // Unticking any row box also unticks select-all, so a partial selection cannot trigger
            // a delete-all.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        selectAllCheckBox.setChecked(false);
                    }
                }
            });
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            LayoutInflater inflater;

            View view;
            // Inflated without a parent; the tag set below is what bindView later reads back.
            inflater = CallLogFragment.this.getLayoutInflater();
            view = inflater.inflate(R.layout.calllog_items, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
            // This value is overwritten by bindView, which runs on every bind of this view.
            holder.showHeader = isFirstOfDay(cursor);
            holder.headerText = (TextView) view.findViewById(R.id.header);
            holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
            holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
            holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
            holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
            holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
            holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_spec);
            holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);

            view.setTag(holder);
            return view;
        }

        @Override
        public final boolean areAllItemsEnabled() {
            // Tells ListView that not every row counts as enabled, so it asks each row whether it
            // is enabled.
            return false;
        }
    }// inside adapter ends

    private Handler handler = null;
    CallLogAdapter adapter;

    /**
     * firstVisiblePosition and firstVisibleTop are written in bindView and read in onLoadFinished
     * to keep the scroll spot across reloads.
     */
    private int firstVisiblePosition = 0;
    /**
     * Starts at 1 and grows by one each time a load changes the row count.
     */
    int page = 1;
    private final int pageSize = 50;
    /**
     * Row count of the current cursor; set in onLoadFinished and used by paging and select-all.
     */
    int itemCount = 0;
    /**
     * Row count of the previous load; an unchanged count on the next load marks the end of the
     * data.
     */
    private int previousItemCount = 0;
    private int firstVisibleTop = 0;
    private boolean reachedEnd = false;
    ArrayList<Long> selectedIds = null;
    private boolean loading = false;
    Cursor cursor = null;
    CallLogType logType = CallLogType.all;
    private boolean inSelectionMode = false;

    private ViewGroup rootView = null;
    /**
     * Static, so one saved bundle is shared by every instance of this fragment.
     */
    private static Bundle savedState;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;
        rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);

        Button takeActionBtn = (Button) rootView.findViewById(R.id.take_action);
        takeActionBtn.setOnClickListener(this);

        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);

        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        // By the time onClick runs, the click has already toggled the box, so isChecked is the new
        // state.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                if (cb.isChecked()) {
                    selectAllCheckBox.setChecked(true);

                    // With no rows loaded, the box stays ticked and selectedIds is left as it was.
                    if (itemCount == 0)
                        return ;

                    // Rewinding to -1 makes moveToNext start at the first row; only rows loaded so
                    // far are collected.
                    cursor.moveToPosition(-1);
                    selectedIds.clear();
                    while (cursor.moveToNext()) {
                        long call_id = cursor.getLong(cursor.getColumnIndex("_id"));
                        selectedIds.add(call_id);
                    }
                } else {
                    selectAllCheckBox.setChecked(false);
                    selectedIds.clear();
                }
                adapter.notifyDataSetChanged();
            }
        });
        // A new list each time the view is created, so any earlier selection is dropped.
        selectedIds = new ArrayList<Long>();

        handler = new Handler();

        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new CallLogAdapter();
        listView.setAdapter(adapter);


        // Long-pressing a list row opens context_menu_edit_options, whose delete_item removes that
        // single row.
        registerForContextMenu(listView);

        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // A contacts-loaded broadcast rebinds the list, so names and photos from ContactCache
        // appear. onDestroy() removes this receiver again.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callReceiver, new IntentFilter("CONTACT_LOADED_INTENT_FILTER"));
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState = outState;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
                                          ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu_edit_options, menu);

    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_item:
                // For a CursorAdapter, info.id is the row's _id column value.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (info != null) {
                    CallLogDatabase callLogDatabase = CallLogDatabase.getInstance(getActivity());
                    // Passes a single id in the same string form used for comma-separated batches.
                    callLogDatabase.deleteCallLogs("" + info.id);
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader 0 is created here and restarted by bindView for paging; onDestroy tears it down.
        setHasOptionsMenu(true);
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public final void onDestroy() {
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(0);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callReceiver);
        super.onDestroy();
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // Each load replaces the whole cursor, so itemCount covers every row loaded so far.
        cursor = (Cursor) data;
        itemCount = cursor.getCount();
        adapter.swapCursor(cursor);

        if (itemCount != previousItemCount) {
            // The scroll spot recorded during the last bind is restored so a longer cursor does
            // not jump the list back to the top.
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
            previousItemCount = itemCount;
            ++page;
            reachedEnd = false;
        } else {
            // Same count as before means the reload found nothing new; bindView stops restarting
            // the loader.
            reachedEnd = true;
        }
    }

    /**
     * Rebinds visible rows so names and photos newly cached by ContactCache appear.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * logType is set on the instance before the fragment is attached; onClick and
     * onOptionsItemSelected read it to scope deleteAllCallLogs.
     */
    public static CallLogFragment newInstance(CallLogType calllogtype) {
        CallLogFragment callLogFragment = new CallLogFragment();
        callLogFragment.logType = calllogtype;

        return callLogFragment;
    }

    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader receives this fragment as well as the activity.
        return new CallLogLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        // Clears the adapter so no row binds against the cursor being reset.
        adapter.swapCursor(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_action) {
            String choolsId = "";
            // Joins ids with commas, for example selected ids 5, 9 and 12 become "5,9,12"; no
            // selection gives "".
            for (int i = 0; i < selectedIds.size(); i++) {
                if (choolsId.length() == 0)
                    choolsId += String.valueOf(selectedIds.get(i));
                else
                    choolsId += ","+String.valueOf(selectedIds.get(i));
            }

            // With select-all ticked, every call log of this tab in the database is deleted, not
            // only the loaded rows.
            if (selectAllCheckBox.isChecked()) {
                // Passes true for the Missed tab and false for any other tab type.
                CallLogDatabase callLogDatabase = CallLogDatabase.getInstance(getActivity());
                callLogDatabase.deleteAllCallLogs(logType == CallLogType.missed);
            } else {
                CallLogDatabase callLogDatabase = CallLogDatabase.getInstance(getActivity());
                callLogDatabase.deleteCallLogs(choolsId);
            }

            // Hides the header and unticks select-all before leaving selection mode, so the next
            // entry starts with nothing selected.
            selectAllHeader.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            adapter.notifyDataSetChanged();

            exitSelectionMode();
        }
    }

    /**
     * Hides the checkboxes on rebind and restores the normal delete menu item.
     */
    private void exitSelectionMode() {
        if (inSelectionMode) {
            inSelectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        // Runs even when selection mode was already off, so the menu always matches
        // inSelectionMode afterwards.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    // Switches the parent to the dialer and hands it the number.
    private void openDialer(String number) {
        // The host activity's parent must be a RootActivity. After showDialer, getCurrentActivity
        // must return an ITelMobileDialerGUI, otherwise the cast fails.
        RootActivity parent = (RootActivity) getActivity().getParent();
        parent.showDialer();
        ((ITelMobileDialerGUI) parent.getCurrentActivity()).setNumber(number);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Leaves selection mode whenever onResume() runs, so checkboxes do not persist.
        exitSelectionMode();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calllog, menu);
        // deleteOK starts hidden. onPrepareOptionsMenu shows it only in selection mode.
        menu.findItem(R.id.deleteOK).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // delete enters selection mode and deleteOK confirms; only one of them is visible at a
        // time.
        if (inSelectionMode) {
            menu.findItem(R.id.deleteOK).setVisible(true);
            menu.findItem(R.id.delete).setVisible(false);
        } else {
            menu.findItem(R.id.deleteOK).setVisible(false);
            menu.findItem(R.id.delete).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                if (!inSelectionMode) {
                    // Selection mode is entered only when the loaded cursor has rows; a second tap
                    // on delete leaves it.
                    if (cursor.getCount() != 0) {
                        inSelectionMode = true;
                        selectAllHeader.setVisibility(View.VISIBLE);
                        selectAllCheckBox.setChecked(false);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    exitSelectionMode();
                }


                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
                break;
            case R.id.deleteOK:
                String choolsId = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (choolsId.length() == 0)
                        choolsId += String.valueOf(selectedIds.get(i));
                    else
                        choolsId += ","+String.valueOf(selectedIds.get(i));
                }

                // Mirrors the take_action button: with select-all ticked, every call log of this
                // tab is removed, otherwise only the joined ids.
                if (selectAllCheckBox.isChecked()) {
                    CallLogDatabase callLogDatabase = CallLogDatabase.getInstance(getActivity());
                    callLogDatabase.deleteAllCallLogs(logType == CallLogType.missed);
                } else {
                    CallLogDatabase callLogDatabase = CallLogDatabase.getInstance(getActivity());
                    callLogDatabase.deleteCallLogs(choolsId);
                }

                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();
                exitSelectionMode();
                break;
        }
        // Returns false for every item, including the two handled above.
        return false;
    }
}

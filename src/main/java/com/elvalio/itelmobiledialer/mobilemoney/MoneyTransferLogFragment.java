/*
 * Shows the transfer history as a list split into date sections, loaded through a loader whose
 * cursor feeds a sectioned adapter. A floating button starts the activity's dialer login for a new
 * transfer. Pending transactions can be reloaded on first display, from a button or from a menu
 * item. Each reload takes the pending ids from the call log database and hands them to the
 * activity, unless the activity's requestInProgress is set. A check-status receiver is active
 * between onResume and onPause, and postHistoryUpdate posts a HistoryUpdateRunnable.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.SectionedCursorAdapter;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.BackgroundManager;
import com.elvalio.itelmobiledialer.util.ImageUtil;
import com.elvalio.mobiledialer.speed.rocket.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * LoaderCallbacks is used raw, so onLoadFinished receives an Object and casts it to Cursor.
 */
public final class MoneyTransferLogFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    /**
     * Static and set to true whenever a reload starts; this class does not reset it.
     */
    public static boolean reloadRequested = false;

    private FloatingActionButton newTransferButton;
    private Button reloadButton;
    ListView historyList;

    /**
     * Registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver checkStatusReceiver = new CheckStatusReceiver(this);


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The host must be MoneyTransferActivity, or this cast throws ClassCastException.
        MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
        // The reload runs only on the log's first display. After log, then input, then back to the
        // log, previousFragmentTag is "MoneyTransferInputFragment", so no automatic reload
        // happens.
        if ("".equals(activity.previousFragmentTag)) {
            String[] ids = CallLogDatabase.getInstance(getActivity()).getPendingTransactionIds();
            if (ids.length > 0) {
                if (!MoneyTransferActivity.requestInProgress) {
                    reloadRequested = true;
                    activity.loadTransactions(ids);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.money_transfer_log, container, false);

        ImageView backgroundImageView = rootView.findViewById(R.id.background_image_view);
        // The background and its customization are applied each time the view is created.
        BackgroundManager.getInstance(getActivity()).loadBackground(getActivity(), backgroundImageView, getString(R.string.background_file_name));
        BackgroundManager.getInstance(getActivity()).applyCustomization(getActivity(), SIPProvider.getConfiguration().enableCustomization);

        historyList = rootView.findViewById(R.id.money_transfer_history);
        newTransferButton = rootView.findViewById(R.id.new_money_transfer);
        newTransferButton.setOnClickListener(this::onNewTransferClick);

        reloadButton = rootView.findViewById(R.id.reload_pending_transaction);
        reloadButton.setOnClickListener(this::onReloadClick);

        // initLoader with id 0 reuses an existing loader when the view is recreated, and calls
        // onCreateLoader only when none exists.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        return rootView;
    }

    private void onNewTransferClick(View view) {
        MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
        // Only starts the login; this fragment does not switch screens itself.
        activity.sendDialerLogin();
    }

    private void onReloadClick(View view) {
        // Uses the same checks as onCreate but without the first-display condition. With no
        // pending ids it does nothing, while the menu item shows a toast in that case.
        String[] ids = CallLogDatabase.getInstance(getActivity()).getPendingTransactionIds();
        if (ids.length > 0) {
            if (!MoneyTransferActivity.requestInProgress) {
                reloadRequested = true;
                MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
                activity.loadTransactions(ids);
            }
        }
    }

    @Override
    public final void onResume() {
        // Runs before the receiver is registered.
        AppState.refresh();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("check_status_action");
        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach it. onPause()
        // unregisters the same receiver, and the two calls must stay paired.
        ContextCompat.registerReceiver(getActivity(), checkStatusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    @Override
    public final void onPause() {
        // This is the pair of the registration in onResume; unregistering without it throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(checkStatusReceiver);
        super.onPause();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader receives this fragment along with the activity context.
        return new MoneyTransferLogLoader(this, getActivity());

    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Dropping the adapter stops the list from using the cursor of the reset loader.
        historyList.setAdapter(null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // A new adapter is built for each load, with sections taken from the "date" column.
        MoneyTransferLogFragment.HistoryAdapter adapter = new MoneyTransferLogFragment.HistoryAdapter(cursor, "date");
        historyList.setAdapter(adapter);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.topuplog, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reload) {
            String[] ids = CallLogDatabase.getInstance(getActivity()).getPendingTransactionIds();
            // Unlike the reload button, this path checks for null and shows a toast when nothing
            // is pending.
            if (ids != null && ids.length > 0) {
                if (!MoneyTransferActivity.requestInProgress) {
                    reloadRequested = true;
                    MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
                    activity.loadTransactions(ids);
                }
            } else if (ids == null || ids.length == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_pending_item_in_list), Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    static void postHistoryUpdate(MoneyTransferLogFragment fragment) {
        new Handler().post(new HistoryUpdateRunnable(fragment));
    }

    /**
     * viewType records which layout the cached views came from. transactionId keeps the row's
     * transaction on its view.
     */
    static final class ViewHolder {
        int viewType;
        TextView nameView, typeView, numberView, amountView, timeView;
        ImageView imageView;
        long transactionId;
    }

    /**
     * Positions of view type 0 are transaction rows and all other positions are date headers.
     * sectionOffsets maps a list position back to its cursor row.
     */
    final class HistoryAdapter extends SectionedCursorAdapter {
        public HistoryAdapter(Cursor cursor, String dateColumnName) {
            super(cursor, dateColumnName);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            MoneyTransferLogFragment.ViewHolder mViewHolder;

            int viewType = getItemViewType(position);
            // With an empty cursor the recycled view is returned unchanged, which may be null.
            if (cursor.getCount() <= 0) {
                return convertView;
            }

            if (viewType == 0) {
                if (convertView == null) {
                    convertView = MoneyTransferLogFragment.this.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
                    mViewHolder = new MoneyTransferLogFragment.ViewHolder();
                    mViewHolder.viewType = viewType;
                    mViewHolder.nameView = convertView.findViewById(R.id.pcl_name);
                    mViewHolder.typeView = convertView.findViewById(R.id.pcl_type);
                    mViewHolder.numberView = convertView.findViewById(R.id.pcl_number);
                    mViewHolder.timeView = convertView.findViewById(R.id.pcl_time);
                    mViewHolder.imageView = convertView.findViewById(R.id.contact_image);
                    mViewHolder.amountView = convertView.findViewById(R.id.pcl_duration);
                    convertView.setTag(mViewHolder);
                } else {
                    mViewHolder = (MoneyTransferLogFragment.ViewHolder) convertView.getTag();
                    // If a recycled view was tagged with the other type, its child views are
                    // looked up again.
                    if (mViewHolder.viewType != viewType) {
                        mViewHolder.viewType = viewType;
                        mViewHolder.nameView = convertView.findViewById(R.id.pcl_name);
                        mViewHolder.typeView = convertView.findViewById(R.id.pcl_type);
                        mViewHolder.numberView = convertView.findViewById(R.id.pcl_number);
                        mViewHolder.timeView = convertView.findViewById(R.id.pcl_time);
                        mViewHolder.imageView = convertView.findViewById(R.id.contact_image);
                        mViewHolder.amountView = convertView.findViewById(R.id.pcl_duration);
                    }
                }

                // Subtracting the offset stored for this position gives the cursor row. For
                // example, with one header above it, list position 1 with offset 1 reads cursor
                // row 0.
                cursor.moveToPosition(position - sectionOffsets.get(position));

                String nonFormatedPhoneNo = cursor.getString(cursor.getColumnIndex("number"));
                String amount = cursor.getString(cursor.getColumnIndex("amount"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long time = cursor.getLong(cursor.getColumnIndex("date"));

                String name = null;
                String photo = null;
                if (ContactCache.nameByNumber.containsKey(nonFormatedPhoneNo)) {
                    name = ContactCache.nameByNumber.get(nonFormatedPhoneNo);
                }

                // With no cached name, or an empty one, the raw number becomes the title and the
                // number line reads "unknown".
                if (name == null || name.equals("")) {
                    name = nonFormatedPhoneNo;
                    mViewHolder.nameView.setText(name);
                    mViewHolder.numberView.setText(MoneyTransferLogFragment.this.getString(R.string.unknown));
                } else {
                    mViewHolder.nameView.setText(name);
                    mViewHolder.numberView.setText(nonFormatedPhoneNo);
                }
                // Only the short time is shown, because the date appears in the section header.
                mViewHolder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

                // Status 1 shows success in green and 0 shows failed in red. Any other value, such
                // as 2, shows pending in orange.
                if (status == 1) {
                    mViewHolder.typeView.setText(MoneyTransferLogFragment.this.getString(R.string.success));
                    mViewHolder.typeView.setTextColor(MoneyTransferLogFragment.this.getResources().getColor(R.color.appGreen));
                } else if (status == 0) {
                    mViewHolder.typeView.setText(MoneyTransferLogFragment.this.getString(R.string.failed));
                    mViewHolder.typeView.setTextColor(MoneyTransferLogFragment.this.getResources().getColor(R.color.red));
                } else {
                    mViewHolder.typeView.setText(MoneyTransferLogFragment.this.getString(R.string.pending));
                    mViewHolder.typeView.setTextColor(MoneyTransferLogFragment.this.getResources().getColor(R.color.orange));
                }

                if (ContactCache.imagePathByNumber.containsKey(nonFormatedPhoneNo)) {
                    photo = ContactCache.imagePathByNumber.get(nonFormatedPhoneNo);
                }

                // When no image path is cached, or it is empty, null is passed and the name goes
                // to the loader along with it.
                if (TextUtils.isEmpty(photo)) {
                    ImageUtil.loadContactImage(MoneyTransferLogFragment.this.getActivity(), null, mViewHolder.imageView, name);
                } else {
                    ImageUtil.loadContactImage(MoneyTransferLogFragment.this.getActivity(), photo, mViewHolder.imageView, name);
                }
                mViewHolder.amountView.setText(MoneyTransferLogFragment.this.getString(R.string.amount) + ": " + amount);
                mViewHolder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
            } else {
                if (convertView == null) {
                    convertView = MoneyTransferLogFragment.this.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
                    mViewHolder = new MoneyTransferLogFragment.ViewHolder();
                    mViewHolder.viewType = viewType;
                    mViewHolder.timeView = convertView.findViewById(R.id.pcl_header);
                    convertView.setTag(mViewHolder);
                } else {
                    mViewHolder = (MoneyTransferLogFragment.ViewHolder) convertView.getTag();
                    if (mViewHolder.viewType != viewType) {
                        mViewHolder.viewType = viewType;
                        mViewHolder.timeView = convertView.findViewById(R.id.pcl_header);
                    }
                }

                // Headers are keyed by their list position as an Integer.
                mViewHolder.timeView.setText(sectionHeaders.get(Integer.valueOf(position)));
            }

            return convertView;
        }
    }
}

/*
 * Collects a money transfer's country, service type, account type, amount and phone numbers from
 * spinners and text fields, and sends the amount inquiry, login and transfer requests over the
 * shared connection held by MoneyTransferActivity.manager. Country names come from the activity's
 * items, and service and account types come from the manager's bankData, where service types and
 * their account types are parallel lists matched by index. Three AsyncTasks run the network calls
 * off the UI thread, share the single TransferSession.progressDialog, and report a lost connection
 * through an alert. When the fragment is reached again from the confirm screen, spinner positions
 * saved in the activity at submit time are restored; when it is reached from the report screen,
 * the inputs are reset.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.util.ContactPhoneResolver;
import com.elvalio.mobiledialer.speed.rocket.R;

import java.util.ArrayList;

public final class MoneyTransferInputFragment extends Fragment {
    public static ProgressDialog progressDialog;
    /**
     * ConnectTask sets this on its background thread after sending the login, and SubmitTask reads
     * it on the UI thread, hence volatile. While it is true, SubmitTask keeps the progress dialog
     * that is already showing instead of opening a new one.
     */
    public static volatile boolean isConnecting;
    /**
     * Parallel to serviceTypes: entry i holds the account type names for service type i, so both
     * lists must keep the same order and length.
     */
    ArrayList<ArrayList<String>> accountTypesByService;
    AlertDialog.Builder alertBuilder;
    EditText amountField;
    ArrayList<String> serviceTypes;
    EditText notificationNumberField;
    TextView amountLabel;
    LinearLayout accountNumberHolder;
    int pendingSelection;
    ArrayAdapter<String> countryAdapter;
    EditText transactionNumberField;
    int amountCode;
    /**
     * True from onCreate until the first onPause. onResume repopulates the spinners only while it
     * is true, so a resume after a pause just re-registers the receiver and sets it back to true.
     */
    boolean active;
    ArrayList<String> transactionTypeNames;
    private ScrollView inputHolder;
    private Spinner countrySpinner;
    Spinner transactionTypeSpinner;
    private ArrayAdapter<String> transactionTypeAdapter;
    private ArrayAdapter<String> accountTypeAdapter;
    private Button submitButton;
    private Handler handler;
    private ArrayList<String> countryNames;
    private ArrayList<String> accountTypeNames;
    private ArrayList<Integer> accountTypeIds;
    private Spinner accountTypeSpinner;
    /**
     * Country id taken from the activity's items. 0 is the reset value, for which InquiryTask
     * sends no amount request.
     */
    int selectedCountryId = 0;
    private int selectedTransactionTypeIndex = 0;
    private int selectedAccountTypeIndex = 0;
    String transactionNumber = "";
    String amountText = "";
    String notificationNumber = "";
    private boolean loaded = false;
    String sourceScreen;
    /**
     * Set once in onCreate. When true, the populate methods apply the country, service type and
     * account type positions that SubmitTask saved in the activity, instead of their defaults.
     */
    boolean returningFromConfirm = false;
    boolean requestInProgress = false;
    /**
     * Registered in onResume and unregistered in onStop.
     */
    private BroadcastReceiver updateReceiver = new InputFragmentReceiver(this);
    private LinearLayout notificationNumberHolder;
    private ImageButton contactPicker;
    private ImageButton notificationContactPicker;

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        active = true;
        // The activity supplies the tag of the screen shown before this one, and onResume branches
        // on it.
        sourceScreen = ((MoneyTransferActivity) getActivity()).previousFragmentTag;
        returningFromConfirm = "MoneyTransferConfirmFragment".equals(sourceScreen);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_input_layout, container, false);

        // The three name lists are the backing lists of their adapters, so they are only cleared
        // and refilled in place, followed by notifyDataSetChanged. Assigning a new list would
        // leave a spinner showing the old one.
        countryNames = new ArrayList<>();
        transactionTypeNames = new ArrayList<>();
        accountTypeNames = new ArrayList<>();
        accountTypeIds = new ArrayList<>();
        serviceTypes = new ArrayList<>();
        accountTypesByService = new ArrayList<>();
        inputHolder = view.findViewById(R.id.input_holder);
        accountNumberHolder = view.findViewById(R.id.account_number_holder);
        notificationNumberHolder = view.findViewById(R.id.notification_number_holder);
        contactPicker = (ImageButton) view.findViewById(R.id.contact_picker);
        contactPicker.setOnClickListener(new ContactPickClickListener(this));
        notificationContactPicker = (ImageButton) view.findViewById(R.id.notification_contact_picker);
        notificationContactPicker.setOnClickListener(new NotificationContactPickClickListener(this));
        amountLabel = view.findViewById(R.id.amount_label);
        transactionNumberField = view.findViewById(R.id.transaction_number);
        amountField = view.findViewById(R.id.amount);
        notificationNumberField = view.findViewById(R.id.notification_number);
        countrySpinner = view.findViewById(R.id.country_name);
        countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
        countryAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, countryNames);
        countrySpinner.setAdapter(countryAdapter);
        transactionTypeSpinner = view.findViewById(R.id.transaction_type);
        transactionTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, transactionTypeNames);
        transactionTypeSpinner.setAdapter(transactionTypeAdapter);
        accountTypeSpinner = view.findViewById(R.id.account_type);
        accountTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, accountTypeNames);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        // Only the transaction type spinner gets a listener here. The account type spinner has
        // none, so its selection is read only when the request is filled in or sent.
        transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectListener(this));
        submitButton = view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new TransferSubmitListener(this));

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Created on the main thread at each resume, so runnables that SubmitTask posts through it
        // from its background thread run on the main thread.
        handler = new Handler();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("bank_list_action");
        iFilter.addAction("counrty_list_action");
        iFilter.addAction("login_success_action");
        iFilter.addAction("retry_amount_request_action");
        // Paired with the unregister in onStop.
        getActivity().registerReceiver(updateReceiver, iFilter);
        if (active) {
            // Countries are rebuilt on the first resume after onCreate. The service and account
            // type spinners are rebuilt here only when returning from the confirm screen.
            populateCountries(0);
            if (sourceScreen.equals("MoneyTransferReportFragment")) {
                // Coming back from the report screen starts a new transfer: the id, the saved
                // positions, and both the stored and the displayed inputs go back to 0 or empty.
                selectedCountryId = 0;
                selectedTransactionTypeIndex = 0;
                selectedAccountTypeIndex = 0;
                transactionNumber = "";
                amountText = "";
                notificationNumber = "";
                transactionNumberField.setText("");
                amountField.setText("");
                notificationNumberField.setText("");
            } else if (sourceScreen.equals("MoneyTransferConfirmFragment")) {
                // Rebuilds the type spinners so the saved type positions can be applied to
                // them.
                populateTransactionTypes();
            }
            // Returning skips the assignment below, which only matters for resumes that follow
            // onPause.
            return;
        }
        active = true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Ignoring it lets a stop without a matching registration pass quietly.
            getActivity().unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException unused) {
        }
    }

    /**
     * Refills countryNames from the names of the activity's items in their order, so spinner
     * position i corresponds to items.get(i). requestAmountForCountry maps a position back to an
     * id through that same list.
     */
    void populateCountries(int defaultIndex) {
        int index;
        MoneyTransferActivity activity;
        countryNames.clear();
        for (int i = 0; i < ((MoneyTransferActivity) getActivity()).items.size(); i++) {
            countryNames.add(((MoneyTransferActivity) getActivity()).items.get(i).getName());
        }
        countryAdapter.notifyDataSetChanged();
        if (returningFromConfirm) {
            activity = (MoneyTransferActivity) getActivity();
            index = activity.countryPosition;
        } else {
            index = defaultIndex;
        }
        // With returningFromConfirm the default is ignored. The saved countryPosition must lie within
        // the rebuilt list.
        countrySpinner.setSelection(index);
    }

    /**
     * Rebuilds the service type spinner from bankData.serviceTypes, clears the account type list,
     * and selects either the saved position or 0. It then fills the account types for the service
     * type at that position. That index must exist in serviceTypes, because its name is read
     * without a bounds check. Example: types ["A","B"] with a saved position of 1 select "B" and
     * load B's account types.
     */
    final void populateTransactionTypes() {
        int serviceTypeIndex;
        transactionTypeNames.clear();
        accountTypeNames.clear();
        accountTypeIds.clear();
        serviceTypes = MoneyTransferActivity.manager.bankData.serviceTypes;
        if (serviceTypes != null && serviceTypes.size() > 0) {
            for (int i = 0; i < serviceTypes.size(); i++) {
                transactionTypeNames.add(serviceTypes.get(i));
            }
        }
        // Both adapters are notified because the account type list was cleared as well.
        transactionTypeAdapter.notifyDataSetChanged();
        accountTypeAdapter.notifyDataSetChanged();
        if (returningFromConfirm) {
            serviceTypeIndex = ((MoneyTransferActivity) getActivity()).transactionTypePosition;
        } else {
            serviceTypeIndex = 0;
        }
        transactionTypeSpinner.setSelection(serviceTypeIndex);
        populateAccountTypes(serviceTypes.get(serviceTypeIndex));
    }

    /**
     * Finds the first service type equal to parentServiceType by a linear scan and uses its index
     * into accountTypesByService. Example: with serviceTypes ["A","B"] and parentServiceType "B",
     * the scan stops at i = 1, so the names come from accountTypesByService.get(1). A name that is
     * not in the list shows a toast and leaves the account list empty.
     */
    void populateAccountTypes(String parentServiceType) {
        int accountTypeIndex;
        accountTypeNames.clear();
        accountTypeIds.clear();
        serviceTypes = MoneyTransferActivity.manager.bankData.serviceTypes;
        accountTypesByService = MoneyTransferActivity.manager.bankData.accountTypesByService;
        int parentIndex = -1;
        int i = 0;
        while (true) {
            if (i >= serviceTypes.size()) {
                break;
            }
            if (serviceTypes.get(i).equals(parentServiceType)) {
                parentIndex = i;
                break;
            }
            i++;
        }
        if (parentIndex == -1) {
            Toast.makeText(getActivity(), R.string.no_service_type_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null or empty accountTypesByService leaves the account spinner empty. Otherwise the
        // list must have an entry at parentIndex.
        if (accountTypesByService != null && accountTypesByService.size() > 0) {
            ArrayList<String> accountTypeArr = accountTypesByService.get(parentIndex);
            if (accountTypeArr.size() > 0) {
                for (int j = 0; j < accountTypeArr.size(); j++) {
                    accountTypeNames.add(accountTypeArr.get(j));
                }
            }
        }
        accountTypeAdapter.notifyDataSetChanged();
        // The saved account position is applied only on return from the confirm screen and must
        // lie within the rebuilt list.
        if (returningFromConfirm) {
            accountTypeIndex = ((MoneyTransferActivity) getActivity()).accountTypePosition;
        } else {
            accountTypeIndex = 0;
        }
        accountTypeSpinner.setSelection(accountTypeIndex);
    }

    /**
     * SubmitTask checks the connection, rebuilds bankInfo and sends the transfer.
     */
    public final void submit() {
        new SubmitTask().execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String rawNumber;
            // 12321: contact picked for the transaction number, 12323: for the notification number
            if (requestCode == 12321) {
                rawNumber = ContactPhoneResolver.getInstance().resolve(getActivity().getApplicationContext(), data.getData());
                if (rawNumber != null) {
                    // Keeps only the digits of the resolved number, so "+12 (34) 567-89" becomes
                    // "123456789". A null result leaves the field unchanged.
                    transactionNumberField.setText(rawNumber.replaceAll("\\D", ""));
                }
            } else if (requestCode == 12323) {
                rawNumber = ContactPhoneResolver.getInstance().resolve(getActivity().getApplicationContext(), data.getData());
                if (rawNumber != null) {
                    notificationNumberField.setText(rawNumber.replaceAll("\\D", ""));
                }
            }
        }
    }

    void requestAmountForCountry(int position) {
        // The position indexes the activity's items, the same list that populateCountries takes
        // its names from. The id is stored before the task starts because InquiryTask reads it in
        // the background.
        selectedCountryId = ((MoneyTransferActivity) getActivity()).items.get(position).getId();
        new InquiryTask().execute();
    }

    void connectAndLogin() {
        new ConnectTask().execute();
    }

    void showAlert(String message) {
        // The builder is kept in a field. The yes button is handled by AlertOkListener, which is
        // given this fragment.
        alertBuilder = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new AlertOkListener(this));
        alertBuilder.show();
    }

    void fillTransferRequest() {
        // Writes nothing unless both type spinners have a selection, so bankInfo stays cleared
        // when either list is empty. The country id is stored as a decimal string, so 7 becomes
        // "7". The amount is read as currently typed, while the transaction and notification
        // numbers come from the String fields as last stored, not from their EditTexts.
        if (!(transactionTypeSpinner.getSelectedItem() == null || accountTypeSpinner.getSelectedItem() == null)) {
            MoneyTransferActivity.bankInfo.countryCode = selectedCountryId + "";
            MoneyTransferActivity.bankInfo.accountType = accountTypeSpinner.getSelectedItem().toString();
            MoneyTransferActivity.bankInfo.transactionType = transactionTypeSpinner.getSelectedItem().toString();
            MoneyTransferActivity.bankInfo.amount = amountField.getText().toString();
            MoneyTransferActivity.bankInfo.transactionNumber = transactionNumber;
            MoneyTransferActivity.bankInfo.notificationNumber = notificationNumber;
        }
    }

    /**
     * Opens the connection and sends the login with the TransferSession credentials. If the
     * connection fails, the result NOT_CONNECTED makes onPostExecute dismiss the dialog and show
     * the connection closed alert. After the login is sent, the result is null, and the dialog is
     * left showing.
     */
    private final class ConnectTask extends AsyncTask {
        private ConnectTask() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            String resultString = (String) result;
            super.onPostExecute(resultString);
            if ("NOT_CONNECTED".equals(resultString)) {
                if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                    TransferSession.progressDialog.dismiss();
                }
                showAlert(getString(R.string.connection_closed_alert));
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                TransferSession.progressDialog.dismiss();
            }
            // Any dialog that is already showing is dismissed first, so these tasks show only one
            // shared dialog at a time. Making it cancelable lets the user back out while waiting.
            TransferSession.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.getting_data), getString(R.string.please_wait));
            TransferSession.progressDialog.setCancelable(true);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            MoneyTransferActivity.manager.connect();
            if (!MoneyTransferActivity.manager.isConnected()) {
                return "NOT_CONNECTED";
            }
            // Set before the login is sent, so a SubmitTask started after this point leaves the
            // login dialog in place.
            isConnecting = true;
            TransferApi.sendLoginRequest(MoneyTransferActivity.manager.getConnection(), TransferSession.userName, TransferSession.password);
            return null;
        }
    }

    /**
     * Sends the transfer over the existing connection without reconnecting. A missing connection
     * only produces the NOT_CONNECTED alert.
     */
    final class SubmitTask extends AsyncTask {
        final MoneyTransferInputFragment fragment = MoneyTransferInputFragment.this;

        private SubmitTask() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            String resultString = (String) result;
            super.onPostExecute(resultString);
            if ("NOT_CONNECTED".equals(resultString)) {
                if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                    TransferSession.progressDialog.dismiss();
                }
                showAlert(getString(R.string.connection_closed_alert));
            }
        }

        /**
         * Besides handling the dialog, saves the three spinner positions in the activity so the
         * populate methods can restore them when the fragment comes back from the confirm screen.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // While a login is pending, the existing dialog is kept; otherwise a fresh dialog
            // replaces it.
            if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing() && !isConnecting) {
                TransferSession.progressDialog.dismiss();
            }
            if (!isConnecting) {
                TransferSession.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.getting_data), getString(R.string.please_wait));
                TransferSession.progressDialog.setCancelable(true);
            }
            ((MoneyTransferActivity) getActivity()).countryPosition = countrySpinner.getSelectedItemPosition();
            ((MoneyTransferActivity) getActivity()).transactionTypePosition = transactionTypeSpinner.getSelectedItemPosition();
            ((MoneyTransferActivity) getActivity()).accountTypePosition = accountTypeSpinner.getSelectedItemPosition();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            if (!MoneyTransferActivity.manager.isConnected()) {
                return "NOT_CONNECTED";
            }
            if (!MoneyTransferActivity.manager.isConnected()) {
                TransferSession.progressDialog.dismiss();
                handler.post(new ConnectionClosedRunnable(SubmitTask.this));
            } else {
                // The previous transfer state is reset and bankInfo is rebuilt from the current
                // inputs before sending, so bankInfo describes the request about to be sent.
                if (MoneyTransferActivity.transferState != null) {
                    MoneyTransferActivity.transferState.reset();
                }
                if (MoneyTransferActivity.bankInfo != null) {
                    MoneyTransferActivity.bankInfo.clear();
                    fillTransferRequest();
                }
                // Same guard as in fillTransferRequest: nothing is sent unless both type spinners
                // have a selection, and the values sent then match those just written to bankInfo.
                if (!(transactionTypeSpinner.getSelectedItem() == null || accountTypeSpinner.getSelectedItem() == null)) {
                    // A null notification number is sent as an empty string.
                    if (notificationNumber != null) {

                        TransferApi.submitTransfer(MoneyTransferActivity.manager.getConnection(), TransferSession.userName, TransferSession.password, selectedCountryId + "", transactionTypeSpinner.getSelectedItem().toString(),
                                accountTypeSpinner.getSelectedItem().toString(), amountField.getText().toString(), notificationNumber);

                    } else {
                        TransferApi.submitTransfer(MoneyTransferActivity.manager.getConnection(), TransferSession.userName, TransferSession.password, selectedCountryId + "", transactionTypeSpinner.getSelectedItem().toString(),
                                accountTypeSpinner.getSelectedItem().toString(), amountField.getText().toString(),"");


                    }
                }
            }
            return null;
        }
    }

    /**
     * Makes sure a connection exists, then asks for the amount for the selected country. It marks
     * requestInProgress when it starts.
     */
    private final class InquiryTask extends AsyncTask {
        private InquiryTask() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            String resultString = (String) result;
            super.onPostExecute(resultString);
            // The result is null on success, so the null check comes before the comparison.
            if (resultString != null && resultString.equals("NOT_CONNECTED")) {
                if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                    TransferSession.progressDialog.dismiss();
                }
                showAlert(getString(R.string.connection_closed_alert));
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                TransferSession.progressDialog.dismiss();
            }
            TransferSession.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.getting_data), getString(R.string.please_wait));
            TransferSession.progressDialog.setCancelable(true);
            requestInProgress = true;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Unlike SubmitTask, this task tries once to reconnect before giving up.
            if (!MoneyTransferActivity.manager.isConnected()) {
                Log.v("MoneyTransfer", "not connected");
                MoneyTransferActivity.manager.connect();
            }
            if (MoneyTransferActivity.manager.isConnected()) {
                // Id 0 is the reset value, so no amount request is sent for it.
                // The id is read once, since onResume may reset it while this runs.
                int countryId = selectedCountryId;
                if (countryId > 0) {
                    Log.v("MoneyTransfer", "requesting.." + countryId);
                    TransferApi.requestAmount(MoneyTransferActivity.manager.getConnection(), TransferSession.userName, TransferSession.password, countryId + "");
                }
            } else {
                // The dialog is dismissed here, and onPostExecute dismisses it again only if it is
                // still showing.
                TransferSession.progressDialog.dismiss();
                return "NOT_CONNECTED";
            }
            return null;
        }
    }
}

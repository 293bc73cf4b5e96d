/*
 * Shows a summary of the pending transfer, read from the static bankInfo, transferState and
 * session data on MoneyTransferActivity, and drives its confirmation. The confirm button opens a
 * password dialog built once per view. That dialog's OK button submits through
 * SubmitTransactionTask, which reaches the UI thread through the handler made in onCreateView.
 * Listener and runnable classes use the package-private dialog, field and handler members
 * directly, and the static progressDialog marks a submission as pending for
 * PasswordTimeoutRunnable and TransferResultReceiver.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvalio.mobiledialer.speed.rocket.R;

public final class TransferConfirmationFragment extends Fragment
{
    private Button backButton;
    private Button confirmButton;
    private TextView accountType;
    private LinearLayout smsCostHolder;
    private TextView smsCost;
    private TextView notificationNumber;
    private LinearLayout notificationNumberHolder;
    private TextView confirmationMessage;
    private Button okButton;
    private TextView countryName;
    private TextView transactionType;
    private TextView transactionNumber;
    private TextView amount;
    private TextView totalCost;
    private TextView amountLabel;
    /**
     * Its field and error text are reset by ConfirmButtonListener and checked by
     * PasswordOkListener.
     */
    Dialog passwordDialog;
    AlertDialog.Builder alertBuilder;
    /**
     * Created in onCreateView on the UI thread, so runnables posted to it from background work run
     * on that thread.
     */
    Handler handler;
    EditText passwordField;
    TextView errorMessage;
    /**
     * Set by PasswordOkListener when a submission starts; TransferResultReceiver dismisses and
     * nulls it on a status other than 2, and PasswordTimeoutRunnable dismisses it if it is still
     * showing.
     */
    public static ProgressDialog progressDialog;
    private Context context;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);

        handler = new Handler();

        countryName = (TextView) view.findViewById(R.id.country_name);
        confirmationMessage = (TextView) view.findViewById(R.id.money_transfer_confirmation_message_holder);
        transactionType = (TextView) view.findViewById(R.id.transaction_type);
        accountType = (TextView) view.findViewById(R.id.account_type);
        transactionNumber = (TextView) view.findViewById(R.id.transaction_number);
        amount = (TextView) view.findViewById(R.id.amount);
        totalCost = (TextView) view.findViewById(R.id.total_cost);
        smsCost = (TextView) view.findViewById(R.id.sms_cost);
        smsCostHolder = (LinearLayout) view.findViewById(R.id.sms_cost_holder);
        notificationNumber = (TextView) view.findViewById(R.id.notification_number);
        notificationNumberHolder = (LinearLayout) view.findViewById(R.id.notification_number_holder);
        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmButtonListener(this));
        backButton = (Button) view.findViewById(R.id.back_button);
        BackButtonListener backListener = new BackButtonListener(this);
        backButton.setOnClickListener(backListener);

        // Can be cancelled by back press or an outside touch; any typed text stays until
        // ConfirmButtonListener clears it on the next open.
        passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
        passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);
        errorMessage = (TextView) passwordDialog.findViewById(R.id.error_message_holder);
        passwordField = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
        okButton = (Button) passwordDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new PasswordOkListener(this));
        amountLabel = (TextView) view.findViewById(R.id.amount_label);

        // These values come straight from static state on MoneyTransferActivity, so bankInfo,
        // transferState and manager.amountInfo must be non-null when the view is created.
        transactionType.setText(MoneyTransferActivity.bankInfo.transactionType);
        accountType.setText(MoneyTransferActivity.bankInfo.accountType);
        transactionNumber.setText(MoneyTransferActivity.bankInfo.transactionNumber);
        amount.setText(MoneyTransferActivity.bankInfo.amount);

        totalCost.setText(MoneyTransferActivity.transferState.totalCost);
        // With an empty notification number, both the number row and the SMS cost row are hidden;
        // otherwise both are filled.
        if (0 < MoneyTransferActivity.bankInfo.notificationNumber.length()) {
            notificationNumber.setText(MoneyTransferActivity.bankInfo.notificationNumber);
            smsCost.setText(MoneyTransferActivity.transferState.smsCost);
        } else {
            notificationNumberHolder.setVisibility(View.GONE);
            smsCostHolder.setVisibility(View.GONE);
        }
        confirmationMessage.setText(MoneyTransferActivity.transferState.message);
        countryName.setText(getCountryName(MoneyTransferActivity.bankInfo.countryCode));
        // The label is the amount string followed by the currency in parentheses, e.g. "Amount
        // (USD)" for currency "USD".
        amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.manager.amountInfo.currency));

        context = getActivity();
        return view;
    }

    /**
     * Walks the activity's country items in order, comparing each item's code, turned into a
     * string, with countryCode; e.g. code 12 matches "12". Returns the first match's name, or an
     * empty string if none match. The fragment must be attached to a MoneyTransferActivity.
     */
    private String getCountryName(String countryCode) {
        String countryName = "";
        for (int i = 0; i < ((MoneyTransferActivity)getActivity()).items.size(); i++) {
            if (("" + ((MoneyTransferActivity)getActivity()).items.get(i).getCode()).equals(countryCode)) {
                countryName = ((MoneyTransferActivity)getActivity()).items.get(i).getName();
                break;
            }
        }
        return countryName;
    }

    /**
     * Sends the transfer from a background thread, passing each bankInfo field plus the session's
     * screen flags to TransferApi.submitTransaction.
     */
    final class SubmitTransactionTask extends AsyncTask
    {
        // outer fragment, read by TransactionFailedToastRunnable
        final TransferConfirmationFragment fragment = TransferConfirmationFragment.this;

        SubmitTransactionTask()
        {
        }

        @Override
        protected final Object doInBackground(Object[] arrayOfObject)
        {
            if (MoneyTransferActivity.manager.isConnected())
            {
                TransferApi.submitTransaction(MoneyTransferActivity.manager.getConnection(), TransferSession.sourceScreen, TransferSession.returningFromConfirm, MoneyTransferActivity.bankInfo.countryCode, MoneyTransferActivity.bankInfo.transactionType, MoneyTransferActivity.bankInfo.accountType, MoneyTransferActivity.bankInfo.transactionNumber, MoneyTransferActivity.bankInfo.amount, MoneyTransferActivity.bankInfo.notificationNumber);
            }
            else
            {
                // The dialog dismissed here is TransferSession's shared one. The toast is posted
                // through the fragment's handler because doInBackground runs off the UI thread.
                TransferSession.progressDialog.dismiss();
                handler.post(new TransactionFailedToastRunnable(this));
            }
            return null;
        }
    }
}

/*
 * Hosts the mobile money screens in one container and swaps a log, an input and a confirmation
 * fragment into it by tag, keeping one reused instance of each. onCreate creates the shared
 * TransferSession and fresh static transfer state and bank info that other classes read through
 * static fields. It then shows the log first and registers two local receivers, which onDestroy
 * removes along with disconnecting the session. onResume and onPause pair the registration of the
 * result receiver. Network work runs on AsyncTasks that connect the session when needed and then
 * send a login or list request. If the connection fails, they dismiss the shared progress dialog
 * and post a runnable to the main-thread handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityUtil;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.speed.rocket.R;

import java.util.ArrayList;

/**
 * Warnings are suppressed because the nested tasks extend the raw AsyncTask type with Object
 * parameters.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MoneyTransferActivity extends BaseActivity {

    // The log fragment reads this before starting a pending-transaction reload and skips the
    // reload while it is true.
    public static boolean requestInProgress = false;
    // Assigned in onCreate, and read statically by receivers, listeners and the tasks below.
    public static TransferSession manager;
    // Both are replaced with new instances on every onCreate, so a recreated activity starts from
    // an empty transfer state.
    public static MoneyTransferState transferState;
    public static BankInfo bankInfo;
    public ArrayList<MoneyTransferItem> items;

    // Spinner positions shared with the fragments; showReportFragment resets all three to 0.
    public int transactionTypePosition, countryPosition, accountTypePosition;
    Toolbar toolbar;
    Handler handler;

    AlertDialog.Builder infoDialog, errorDialog;
    FragmentTransaction fragmentTransaction;

    // The tags start empty and shift on each real switch. previousFragmentTag stays "" only until
    // a second switch happens, which the log fragment's onCreate uses to detect its first display.
    public String previousFragmentTag = "";
    public String currentFragmentTag = "";

    private MoneyTransferLogFragment reportFragment;
    private MoneyTransferInputFragment inputFragment;
    private TransferConfirmationFragment confirmFragment;
    // Registered in onResume and unregistered in onPause.
    private BroadcastReceiver resumeReceiver = new TransferResultReceiver(this);

    // The dialpad and splash receivers go through LocalBroadcastManager, so they must be
    // unregistered through it as well, as onDestroy does.
    private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
    private DialerLoginTask loginTask = new DialerLoginTask();
    private MoneyTransferActivity.FetchListTask fetchListTask = new MoneyTransferActivity.FetchListTask();
    BroadcastReceiver splashReceiver = new SplashReceiver(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.applyTheme(this);

        setContentView(R.layout.money_transfer_container);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar abar = getSupportActionBar();
        if (abar != null) {
            abar.show();
            abar.setTitle(getString(R.string.title_mobile_money));
            abar.setDisplayHomeAsUpEnabled(true);
        }

        // The session must exist before showReportFragment, because the fragments and receivers
        // reach it through the static field.
        manager = TransferSession.getInstance(this);
        transferState = new MoneyTransferState();
        bankInfo = new BankInfo();

        handler = new Handler();
        items = new ArrayList<>();

        reportFragment = new MoneyTransferLogFragment();
        inputFragment = new MoneyTransferInputFragment();
        confirmFragment = new TransferConfirmationFragment();

        // This is the first switch, so previousFragmentTag stays "" and the log fragment's
        // onCreate may reload pending transactions.
        showReportFragment();

        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));

        // INVISIBLE hides the status view but keeps its space in the layout.
        if (!SIPProvider.getConfiguration().VOIP) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app, and it only
        // receives them between onResume and onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("counrty_list_action");
        intentFilter.addAction("login_success_action");
        intentFilter.addAction("amount_action");
        intentFilter.addAction("money_transfer_action");
        ContextCompat.registerReceiver(this, resumeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Log.v("LogMobileMoney", "onResume-Activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is disconnected before the receivers go, so a late broadcast may still find
        // a closed connection.
        manager.disconnect();

        try {
            // registered through LocalBroadcastManager in onCreate
            LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps that from crashing the pause.
            unregisterReceiver(resumeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // replace() swaps out whatever fragment is in the container. A commit made after the state has
    // been saved throws, and the catch only prints that exception.
    public final void showReportFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferReportFragment: " + reportFragment.isAdded());

        try{
            // Spinner positions start again from zero whenever the log is shown. The input and
            // confirm switches leave them unchanged.
            countryPosition = 0;
            transactionTypePosition = 0;
            accountTypePosition = 0;
            // The tag history is only shifted when the switch happens. Repeated calls while isAdded()
            // holds keep previousFragmentTag intact.
            if (!reportFragment.isAdded()) {
                previousFragmentTag = currentFragmentTag;
                currentFragmentTag = "MoneyTransferReportFragment";

                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.money_transfer_fragment_container, reportFragment, "MoneyTransferReportFragment");
                fragmentTransaction.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Unlike showReportFragment, this keeps the spinner positions, so stepping back from confirm
    // to input keeps the earlier selections.
    public final void showInputFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferInputFragment: " + inputFragment.isAdded());


        try{
            if (!inputFragment.isAdded()) {
                previousFragmentTag = currentFragmentTag;
                currentFragmentTag = "MoneyTransferInputFragment";
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.money_transfer_fragment_container, inputFragment, "MoneyTransferInputFragment");
                fragmentTransaction.commit();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Same tag shift and replace as the other switches. Calling it while the confirm fragment is
    // already added does nothing.
    public final void showConfirmFragment() {
        Log.v("LogMobileMoney", "switchToMoneyTransferConfirmFragment: " + confirmFragment.isAdded());

        try{
            if (!confirmFragment.isAdded()) {
                previousFragmentTag = currentFragmentTag;
                currentFragmentTag = "MoneyTransferConfirmFragment";
                fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.money_transfer_fragment_container, confirmFragment, "MoneyTransferConfirmFragment");
                fragmentTransaction.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // Runs a CountryDataTask for the given ids. The log fragment passes the pending transaction
    // ids it gets from the call log database.
    public final void loadTransactions(String[] ids) {
        CountryDataTask countryDataTask = new CountryDataTask(this, ids);
        countryDataTask.execute("");
    }

    // A new FetchDataTask is built on each call, because an AsyncTask instance can execute only
    // once. The log fragment's new-transfer button comes through here.
    public final void sendDialerLogin() {
        Log.v("MobileMoneyActivity", "sendDialerLoginRequest");
        FetchDataTask fetchDataTask = new FetchDataTask();
        fetchDataTask.execute();
    }

    // Back steps go confirm to input, then input to log. Only from the log does back leave the
    // activity. If no tagged fragment passes isVisible(), back does nothing.
    @Override
    public void onBackPressed() {
        // Lookups go by tag through the FragmentManager, so they reflect what it holds rather than
        // the instance fields.
        Fragment confirmFragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");

        if (confirmFragment != null && confirmFragment.isVisible()) {
            showInputFragment();
        } else {
            Fragment inputFragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
            if (inputFragment != null && inputFragment.isVisible()) {
                showReportFragment();
            } else {
                Fragment reportFragment = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
                if (reportFragment != null && reportFragment.isVisible()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar up arrow uses the same step-back rules, and super is still called
        // afterwards.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // The dialog cannot be cancelled, so only the positive button closes it; flag is handed to
    // ErrorDialogClickListener. The builder is kept in errorDialog.
    static void showErrorDialog(MoneyTransferActivity activity, String message, boolean flag) {
        activity.errorDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, new ErrorDialogClickListener(activity, flag));
        activity.errorDialog.setCancelable(false);
        activity.errorDialog.show();
    }

    // Unlike the error dialog, this one stays cancellable, which is the AlertDialog default.
    static void showInfoDialog(MoneyTransferActivity activity, String message) {
        activity.infoDialog = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.yes, new InfoDialogClickListener(activity));
        activity.infoDialog.show();
    }

    // Connects the session if needed, then calls sendDialerLogin, which starts a FetchDataTask. If
    // the connection still fails, it dismisses the progress dialog and posts a
    // DisconnectToastRunnable to the handler created on the main thread.
    final class DialerLoginTask extends AsyncTask {
        /**
         * Lets the runnables, which receive the task, reach the outer activity.
         */
        final MoneyTransferActivity activity = MoneyTransferActivity.this;

        private DialerLoginTask() {
        }

        @Override
        protected final Object doInBackground(Object[] objects) {

            if (!manager.isConnected()) {
                manager.connect();
            }

            if (manager.isConnected()) {
                sendDialerLogin();
            } else {
                TransferSession.progressDialog.dismiss();
                handler.post(new DisconnectToastRunnable(this));
            }
            return null;
        }
    }


    // onPreExecute runs on the UI thread and replaces any showing progress dialog with a
    // cancellable "getting data" one. doInBackground then sends the login with the static user
    // name and password.
    final class FetchDataTask extends AsyncTask {
        final MoneyTransferActivity activity = MoneyTransferActivity.this;

        private FetchDataTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (TransferSession.progressDialog != null && TransferSession.progressDialog.isShowing()) {
                TransferSession.progressDialog.dismiss();
            }
            TransferSession.progressDialog = ProgressDialog.show(MoneyTransferActivity.this, MoneyTransferActivity.this.getString(R.string.getting_data), MoneyTransferActivity.this.getString(R.string.please_wait));
            TransferSession.progressDialog.setCancelable(true);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {

            if (!manager.isConnected()) {
                manager.connect();
            }

            if (manager.isConnected()) {
                TransferApi.sendLoginRequest(manager.getConnection(), TransferSession.userName, TransferSession.password);
            } else {
                TransferSession.progressDialog.dismiss();
                handler.post(new ConnectionClosedDialogRunnable(this));
            }
            return null;
        }
    }

    // Same connect-or-fail pattern as the login task, but it sends a list request for the static
    // user name and posts a ReconnectToastRunnable on failure.
    final class FetchListTask extends AsyncTask {
        final MoneyTransferActivity activity = MoneyTransferActivity.this;

        private FetchListTask() {
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            if (!manager.isConnected()) {
                manager.connect();
            }

            if (manager.isConnected()) {
                TransferApi.sendListRequest(manager.getConnection(), TransferSession.userName);
            } else {
                TransferSession.progressDialog.dismiss();
                handler.post(new ReconnectToastRunnable(this));
            }
            return null;
        }
    }
}

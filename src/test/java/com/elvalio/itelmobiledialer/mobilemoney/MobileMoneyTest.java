/*
 * Drives MoneyTransferActivity end to end against a real TransferServer on a local port, under
 * Robolectric. setUp starts the server and writes the port and login into the "MobileDialer"
 * preferences, and the activity reads them from there. The helpers follow the screens in order:
 * start waits for the log list, openInput clicks the new-transfer button, fill and confirmScreen
 * submit the form, and sendPassword confirms. Server answers come in on background threads, so the
 * tests poll with idleUntil and idleUntilQuiet instead of asserting at once. Static fields of the
 * screens outlive a test, so setUp clears them and tearDown drains pending work before stopping
 * the server.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.TestSupport;
import com.elvalio.itelmobiledialer.contacts.ContactCache;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.TransactionRecord;
import com.elvalio.mobiledialer.speed.rocket.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import transferserver.TransferServer;

/**
 * The tall qualifier gives the ListView room to lay out every history row, because getChildCount
 * only counts rows that are on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MobileMoneyTest {
    /**
     * A new server is built for each test from the stub data file, so transfers made in one test
     * are not seen by the next.
     */
    private TransferServer server;
    /**
     * Filled by server.start(0). Both the preferences and the raw socket in
     * pendingTransferAtServer use it.
     */
    private int port;
    /**
     * Stays null until start runs. A test that destroys the activity itself sets it back to null,
     * so tearDown does not destroy it a second time.
     */
    private ActivityController<MoneyTransferActivity> controller;
    private MoneyTransferActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The session singleton is held in a static field and is only reachable by reflection.
        // Nulling it makes the next use build a fresh session rather than reuse the previous
        // test's connection.
        ReflectionHelpers.setStaticField(TransferSession.class, "instance", null);
        TransferSession.progressDialog = null;
        // These static flags may keep the value a previous test left, so each one is put back to
        // false before the activity is built.
        MoneyTransferLogFragment.reloadRequested = false;
        MoneyTransferActivity.requestInProgress = false;
        MoneyTransferInputFragment.isConnecting = false;
        server = new TransferServer(Paths.get("stubs/transferserver/data.txt"));
        // Port 0 lets the server take any free port. The number it returns is the one every client
        // in the test must use.
        port = server.start(0);
        // commit writes synchronously, so the credentials and port are stored before start builds
        // the activity that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "alice")
                .putString("password", "secret").putInt("transfer_server_port", port).commit();
    }

    @After
    public void tearDown() throws Exception {
        // The screens' tasks end first, so none of them answers into the next test.
        idleUntilQuiet();
        // The server stops only after the screens have gone quiet. Otherwise a request still in
        // flight would end in a connection error that is never asserted.
        server.stop();
        if (controller != null) {
            // ActivityController needs the lifecycle in this order: pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup() runs create, start and resume. The history is loaded asynchronously afterwards,
        // which is why the next line waits for the list and its adapter.
        controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        activity = controller.get();
        idleUntil(() -> history() != null && history().getAdapter() != null);
    }

    private Fragment shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is still in the manager but hidden or behind another screen counts as
        // absent. Each wait on shown(...) therefore means the screen is really in view.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    private ListView history() {
        Fragment log = shown("MoneyTransferReportFragment");
        // Returns null while the log screen is not shown, so callers can poll it inside idleUntil.
        return log == null ? null : ((MoneyTransferLogFragment) log).historyList;
    }

    private static void store(int id, String number, String amount, int status, long date) {
        // Writes the record straight into the local database without going through the server. The
        // tests show the status mapping: 1 is Success, 0 is Failed and 2 is Pending.
        CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).insert(new TransactionRecord(id, number, amount, status, date));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no alert exists and when the latest one has been dismissed. This
        // lets idleUntil poll until a given message appears.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void closeAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the click, so the dismissal and anything the screen does
        // on it run before the test continues.
        ShadowLooper.idleMainLooper();
    }

    /** The new-transfer button, up to the input screen with the first country's bank data. */
    private MoneyTransferInputFragment openInput() {
        activity.findViewById(R.id.new_money_transfer).performClick();
        idleUntil(() -> shown("MoneyTransferInputFragment") != null);
        MoneyTransferInputFragment input = (MoneyTransferInputFragment) shown("MoneyTransferInputFragment");
        // The label gains "(" only once a currency is filled in, as in "Amount (BDT)". Together
        // with a non-empty type list, this means the first country's data has arrived.
        idleUntil(() -> input.transactionTypeSpinner.getAdapter().getCount() > 0 && input.amountLabel.getText().toString().contains("("));
        // Waits out the second answer that a spinner's setSelection can trigger, so it cannot land
        // in the middle of the caller's checks.
        idleUntilQuiet();
        return input;
    }

    /**
     * Runs the main looper until no broadcast has come for 200 ms. Under Robolectric a spinner's
     * setSelection also calls its listener at once, so a screen may send a request twice; the
     * second answer is then in before the test goes on.
     */
    private static void idleUntilQuiet() {
        int count;
        do {
            // Broadcasts from server answers arrive on real threads, so a change in this count
            // during the real 200 ms sleep means more work came in. For example, 4 before and 5
            // after starts another round; 5 and 5 ends the loop.
            count = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting it go on with answers possibly
                // still arriving.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        } while (shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() != count);
    }

    private static void fill(MoneyTransferInputFragment input, String account, String amount, String notification) {
        input.transactionNumberField.setText(account);
        input.amountField.setText(amount);
        input.notificationNumberField.setText(notification);
        // Submitting either raises a validation alert or moves on to the confirm screen. Callers
        // wait for whichever one they expect.
        input.getView().findViewById(R.id.submit_button).performClick();
    }

    private TransferConfirmationFragment confirmScreen(MoneyTransferInputFragment input, String amount, String notification) {
        // Every confirm flow uses the same account number, so the confirm page can be checked
        // against it.
        fill(input, "01712345678", amount, notification);
        idleUntil(() -> shown("MoneyTransferConfirmFragment") != null);
        // The tag names the confirm fragment, but the object is a TransferConfirmationFragment.
        return (TransferConfirmationFragment) shown("MoneyTransferConfirmFragment");
    }

    private static void sendPassword(TransferConfirmationFragment confirm, String password) {
        confirm.getView().findViewById(R.id.confirm_button).performClick();
        // The confirm button must open the password dialog before its field and OK button can be
        // used.
        assertTrue(confirm.passwordDialog.isShowing());
        confirm.passwordField.setText(password);
        // The OK button belongs to the dialog's own views, not to the fragment's.
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A transfer that the server keeps as pending, made by a client of its own. */
    private String pendingTransferAtServer() throws Exception {
        // PrintWriter is created with autoflush, so each println goes out at once. The resources
        // close when the method returns.
        try (Socket socket = new Socket("127.0.0.1", port);
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
            out.println("LOGIN|alice|secret");
            in.readLine();
            out.println("TRANSFER|880|Bank Transfer|Savings|01712345678|1500|");
            // split takes a regular expression, so the pipe is escaped. Index 1 is the transfer
            // id.
            return in.readLine().split("\\|")[1];
        }
    }

    @Test
    public void historyShowsStoredTransfersByDayWithStatusColours() {
        long now = System.currentTimeMillis();
        // Gives the first number a name in the cache. The other two numbers have none, so their
        // rows show "Unknown".
        ContactCache.nameByNumber.put("01712345678", "Alice");
        store(7, "01712345678", "100 BDT", 1, now);
        store(8, "0722000111", "50 KES", 0, now - 1000);
        // 3 × 24 × 3,600,000 ms is 259,200,000 ms earlier, which is always a different calendar
        // day and so gets its own header.
        store(9, "0722000222", "20 KES", 2, now - 3 * 24 * 3600000L);
        start();

        ListView list = history();
        idleUntil(() -> list.getChildCount() == 5);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        View success = list.getChildAt(1);
        assertEquals("Alice", text(success, R.id.pcl_name));
        assertEquals("Amount: 100 BDT", text(success, R.id.pcl_duration));
        assertEquals("Success", text(success, R.id.pcl_type));
        // Each status is checked against a fixed ARGB text colour. The success and pending rows
        // must differ.
        assertEquals(0xFF388E3C, ((TextView) success.findViewById(R.id.pcl_type)).getCurrentTextColor());
        assertEquals("Unknown", text(list.getChildAt(2), R.id.pcl_number));
        assertEquals("Failed", text(list.getChildAt(2), R.id.pcl_type));
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertEquals("Pending", text(list.getChildAt(4), R.id.pcl_type));
        assertEquals(0xFFF57C00, ((TextView) list.getChildAt(4).findViewById(R.id.pcl_type)).getCurrentTextColor());
    }

    @Test
    public void firstOpeningReloadsPendingTransfersAndTheMenuSaysWhenNoneArePending() throws Exception {
        String id = pendingTransferAtServer();
        // The local record uses the server's id with status 2 (Pending), so the first opening
        // finds it pending and asks the server about it.
        store(Integer.parseInt(id), "01712345678", "1500 BDT", 2, System.currentTimeMillis());
        // The reload waits for the screen to come up, as a real network answer would.
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks started during start are only collected here, not run, so the reload cannot
        // finish before the log screen exists.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        start();
        // Restores the normal executor, so any later task runs as usual.
        ShadowPausedAsyncTask.reset();
        // Each held task runs on a fresh thread, as a network call would.
        held.forEach(task -> new Thread(task).start());

        idleUntil(() -> history().getChildCount() == 2 && "Success".equals(text(history().getChildAt(1), R.id.pcl_type)));
        // After the reload the database holds no pending ids, so the menu reload that follows has
        // nothing to send.
        assertEquals(0, CallLogDatabase.getInstance(activity).getPendingTransactionIds().length);

        shown("MoneyTransferReportFragment").onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        // The menu reload reports an empty pending list with a toast, not an alert.
        assertEquals("There is no pending transfer in the list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTransferLogsInAndOpensTheInputWithTheCountries() {
        start();
        MoneyTransferInputFragment input = openInput();
        Spinner countries = input.getView().findViewById(R.id.country_name);
        assertEquals(2, countries.getAdapter().getCount());
        assertEquals("Bangladesh", countries.getAdapter().getItem(0));

        // With stored transfers the countries come with their statuses, and are not listed twice.
        activity.onBackPressed();
        // Back pops the input screen. The log must be visible again before the new-transfer button
        // is clicked a second time.
        idleUntil(() -> history() != null);
        // A stored transfer gives the second opening a status to load along with the countries.
        // The count must still be 2, not 4.
        store(7, "01712345678", "100 BDT", 1, System.currentTimeMillis());
        input = openInput();
        assertEquals(2, ((Spinner) input.getView().findViewById(R.id.country_name)).getAdapter().getCount());
    }

    @Test
    public void countryAndTransactionTypeListTheirTypesAndCurrency() {
        start();
        MoneyTransferInputFragment input = openInput();
        assertEquals("Amount (BDT)", input.amountLabel.getText().toString());
        assertEquals("Bank Transfer", input.transactionTypeSpinner.getAdapter().getItem(0));
        Spinner accountTypes = input.getView().findViewById(R.id.account_type);
        assertEquals("Savings", accountTypes.getAdapter().getItem(0));

        input.transactionTypeSpinner.setSelection(1);
        // Choosing transaction type 1 reloads the account types, here to two entries starting with
        // "Personal".
        idleUntil(() -> "Personal".equals(accountTypes.getAdapter().getItem(0)));
        assertEquals(2, accountTypes.getAdapter().getCount());

        ((Spinner) input.getView().findViewById(R.id.country_name)).setSelection(1);
        idleUntil(() -> "Amount (KES)".equals(input.amountLabel.getText().toString()));
        // Choosing country 1 switches the currency label to KES and leaves one transaction type.
        assertEquals(1, input.transactionTypeSpinner.getAdapter().getCount());
    }

    @Test
    public void contactButtonsPutThePickedNumberDigitsIntoTheirFields() {
        TestSupport.Contacts contacts = TestSupport.contacts();
        // The returned phone row id is used below to build the URI that the pick result hands
        // back.
        long phone = contacts.add("Alice", "+1 (555) 010-9999", false);
        start();
        MoneyTransferInputFragment input = openInput();

        // Both picker buttons go through the same path: start a pick, then receive the result,
        // each for its own field.
        for (int button : new int[]{R.id.contact_picker, R.id.notification_contact_picker}) {
            input.getView().findViewById(button).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
            Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(phone));
            // Delivers the pick result directly, as if the user had picked the row.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Only the digits are kept: "+1 (555) 010-9999" becomes "15550109999".
        assertEquals("15550109999", input.transactionNumberField.getText().toString());
        assertEquals("15550109999", input.notificationNumberField.getText().toString());
    }

    @Test
    public void submitChecksTheFormAndShowsTheServersAnswer() {
        start();
        MoneyTransferInputFragment input = openInput();
        // Each case is account, amount and expected message. The account is checked first, so an
        // empty account reports that even with a valid amount. Amounts of 5 and 5000 fall outside
        // the accepted range, while 100 and 1500 pass elsewhere.
        String[][] cases = {
                {"", "100", "Please give the account number."},
                {"0171", "", "Please give the amount."},
                {"0171", "0.00", "The amount must not be zero."},
                {"0171", "abc", "The amount is not valid."},
                {"0171", "5", "The amount is too low."},
                {"0171", "5000", "The amount is too high."},
                {"0171", "-5", "The amount is not valid."},
        };
        for (String[] c : cases) {
            fill(input, c[0], c[1], "");
            idleUntil(() -> c[2].equals(alert()));
            closeAlert();
        }
        // No invalid case gets as far as the confirm screen.
        assertNull(shown("MoneyTransferConfirmFragment"));

        // With the type list emptied, an otherwise valid form fails. This alert is asserted
        // without polling, so it is raised before the click returns.
        input.transactionTypeNames.clear();
        fill(input, "0171", "100", "");
        assertEquals("No transaction type is available.", alert());
    }

    @Test
    public void confirmChecksThePasswordSendsTheTransferAndStoresIt() {
        start();
        TransferConfirmationFragment confirm = confirmScreen(openInput(), "100", "0199");
        View page = confirm.getView();
        assertEquals("Bangladesh", text(page, R.id.country_name));
        assertEquals("Bank Transfer", text(page, R.id.transaction_type));
        assertEquals("Savings", text(page, R.id.account_type));
        assertEquals("01712345678", text(page, R.id.transaction_number));
        // The total shown for an amount of 100 is 102.50. The SMS cost row appears because a
        // notification number was given.
        assertEquals("102.50", text(page, R.id.total_cost));
        assertEquals("0.50", text(page, R.id.sms_cost));
        assertEquals("0199", text(page, R.id.notification_number));
        assertEquals("Amount (BDT)", text(page, R.id.amount_label));

        sendPassword(confirm, "wrong");
        // A wrong password is reported inline on the confirm page, not as an alert, and the page
        // stays open.
        assertEquals("The password is not correct.", confirm.errorMessage.getText().toString());
        sendPassword(confirm, "secret");
        idleUntil(() -> "The transfer of 100 BDT was sent.".equals(alert()));
        closeAlert();

        // After the alert closes, the log holds one header and one row for the sent transfer.
        idleUntil(() -> history() != null && history().getChildCount() == 2);
        assertEquals("Success", text(history().getChildAt(1), R.id.pcl_type));
        assertEquals("Amount: 100 BDT", text(history().getChildAt(1), R.id.pcl_duration));
    }

    @Test
    public void aTransferWithoutAnAnswerIn60SecondsTellsTheUserToCheckLater() {
        start();
        TransferConfirmationFragment confirm = confirmScreen(openInput(), "1500", "");
        // With no notification number, the SMS cost row is hidden.
        assertEquals(View.GONE, confirm.getView().findViewById(R.id.sms_cost_holder).getVisibility());
        sendPassword(confirm, "secret");
        // The transfer is stored as pending before any answer arrives. The server gives no answer
        // for this 1500 transfer.
        idleUntil(() -> CallLogDatabase.getInstance(activity).getPendingTransactionIds().length == 1);
        assertTrue(TransferConfirmationFragment.progressDialog.isShowing());

        // This advances Robolectric's clock by 60 seconds without waiting for real. The timeout
        // then fires, shows its message and disconnects the manager.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Your transaction is still processing. Please check its status later.", alert());
        assertFalse(MoneyTransferActivity.manager.isConnected());
    }

    @Test
    public void backAndHomeGoFromConfirmToInputToLogAndOut() {
        start();
        MoneyTransferInputFragment input = openInput();
        // The confirm page's back button returns to the same input fragment, with its fields kept.
        confirmScreen(input, "100", "").getView().findViewById(R.id.back_button).performClick();
        idleUntil(() -> shown("MoneyTransferInputFragment") != null);
        // Waits out any answers from going back, so the second submit does not race them.
        idleUntilQuiet();
        confirmScreen(input, "100", "");

        // The action bar home item steps back one screen, like back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleUntil(() -> shown("MoneyTransferInputFragment") != null);
        activity.onBackPressed();
        idleUntil(() -> shown("MoneyTransferReportFragment") != null);
        activity.onBackPressed();
        // Back on the log screen finishes the activity.
        assertTrue(activity.isFinishing());

        // Once closed, Mobile Money no longer listens for the dial pad.
        controller.pause().stop().destroy();
        // Prevents tearDown from destroying the activity again.
        controller = null;
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this
        // shows the dial-pad receiver was unregistered on destroy.
        assertFalse(LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter")));
    }

    @Test
    public void withoutTheServerEachPathEndsInItsOwnMessage() throws Exception {
        start();
        MoneyTransferInputFragment input = openInput();
        TransferConfirmationFragment confirm = confirmScreen(input, "100", "");
        // With the server stopped and the manager disconnected, each of the three actions below
        // must end in its own message.
        server.stop();
        MoneyTransferActivity.manager.disconnect();

        confirm.getView().findViewById(R.id.confirm_button).performClick();
        // Confirming with no connection alerts at once, without polling.
        assertEquals("Not connected to the server.", alert());
        closeAlert();
        // Closing that alert leads back to the log screen.
        idleUntil(() -> history() != null);

        activity.findViewById(R.id.new_money_transfer).performClick();
        // A new transfer tries to connect and fails on a background thread, so the alert is polled
        // for.
        idleUntil(() -> "The connection to the server is closed. Please try again.".equals(alert()));
        closeAlert();

        // A pending record gives the reload button something to send, so the reload reaches the
        // failing server.
        store(9, "0171", "20 KES", 2, System.currentTimeMillis());
        activity.findViewById(R.id.reload_pending_transaction).performClick();
        idleUntil(() -> "The transfers could not be updated.".equals(ShadowToast.getTextOfLatestToast()));
        // Both the session's progress dialog and the latest dialog must be closed after the
        // failure.
        assertFalse(TransferSession.progressDialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

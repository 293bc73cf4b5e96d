/*
 * Keeps one socket connection to the transfer server per process and turns its answer lines into
 * fields that the mobile-money screens read. connect opens the socket and starts a reader thread,
 * and callers write requests through getConnection with TransferApi. read splits each line on "|",
 * and handle stores the parsed answer in a public field before it broadcasts an action. The static
 * progress dialog, credentials and screen flags are shared by all callers.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.database.TransactionRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The connection to the money-transfer server. Requests go out through TransferApi, one line each;
 * a reader thread turns each answer line into the session's data and broadcasts the action that
 * the screens wait for. The server's host and port are the "transfer_server_host" and
 * "transfer_server_port" settings in the MobileDialer preferences.
 */
public final class TransferSession {
    /** Shared by the tasks and receivers; a dialog that never showed stands here at first. */
    public static ProgressDialog progressDialog;
    /** The credentials that the dialer's sign-in stored. */
    public static String userName, password;
    public static String sourceScreen;
    public static boolean returningFromConfirm;
    private static TransferSession instance;

    public ArrayList<MoneyTransferItem> countries;
    public BankData bankData;
    public MoneyTransferState amountResult;
    public AmountInfo amountInfo;
    public TransferResult transferResult;
    /** The stored transfers whose status came with the last country list. */
    public ArrayList<TransactionRecord> statusUpdates = new ArrayList<>();

    private final Context context;
    private Socket socket;
    private PrintWriter connection;

    /** The chosen country's transaction types, the account types of each, and its currency. */
    public static final class BankData {
        public ArrayList<String> serviceTypes;
        public ArrayList<ArrayList<String>> accountTypesByService;
        public String currency;
    }

    public static final class AmountInfo {
        public String currency;
    }

    public static final class TransferResult {
        public String transactionId, status, message;
    }

    private TransferSession(Context context) {
        this.context = context;
    }

    public static synchronized TransferSession getInstance(Context context) {
        if (instance == null) {
            instance = new TransferSession(context.getApplicationContext());
        }
        // The credentials are read again on every call, so a later sign-in takes effect at the
        // next getInstance; missing values become empty strings.
        SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        userName = preferences.getString("username", "");
        password = preferences.getString("password", "");
        // The dialog is created once, with the first caller's context, and stays tied to that
        // context when later calls pass another.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        return instance;
    }

    public synchronized void connect() {
        // If a connection is already open it is reused. Otherwise connect does network I/O and can
        // block until the 10000 ms connect timeout, so it must not run on the main thread.
        if (isConnected()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        Socket newSocket = new Socket();
        try {
            // Host and port come from the preferences and fall back to localhost and 7070; the
            // 10000 is the connect timeout in milliseconds.
            newSocket.connect(new InetSocketAddress(preferences.getString("transfer_server_host", "localhost"),
                    preferences.getInt("transfer_server_port", 7070)), 10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
            // Auto-flush on println sends each request as soon as TransferApi writes it.
            connection = new PrintWriter(new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8), true);
            // socket is set only after both streams exist, so isConnected stays false for a
            // connection that opened only halfway.
            socket = newSocket;
            // The reader gets its own socket so that, when it ends, it can tell whether a later
            // connect has replaced it.
            new Thread(() -> read(newSocket, reader), "TransferSession").start();
        } catch (IOException e) {
            // Leaves socket and connection null, so isConnected reports false and a caller can try
            // again.
            disconnect();
        }
    }

    public boolean isConnected() {
        Socket current = socket;
        return current != null && !current.isClosed();
    }

    public synchronized void disconnect() {
        try {
            if (socket != null) {
                // Closing the socket makes the reader's blocked readLine throw, which ends that
                // thread.
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        // getConnection returns null from here until the next successful connect, so callers must
        // check it before writing.
        connection = null;
    }

    public PrintWriter getConnection() {
        return connection;
    }

    private void read(Socket readSocket, BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so "COSTS|0||5|1|EUR" still gives six
                // entries and the fixed indexes in handle still apply.
                handle(line.split("\\|", -1));
            }
        } catch (IOException ignored) {
        }
        // Only the reader of the current socket clears the session; a reader whose socket a later
        // connect has replaced leaves the new connection alone.
        synchronized (this) {
            if (socket == readSocket) {
                disconnect();
            }
        }
    }

    void handle(String[] fields) {
        // Runs on the reader thread; a first field that matches no case is ignored.
        switch (fields[0]) {
            case "LOGIN":
                // Result code "0" means the login succeeded. Any other code hides the progress
                // dialog and drops the connection without a broadcast.
                if (!"0".equals(fields[1])) {
                    progressDialog.dismiss();
                    disconnect();
                    return;
                }
                // The login answer carries the country list in its fourth field.
                countries = parseCountries(fields[3]);
                // The same answer goes to a different action when the input fragment was
                // reconnecting for a cost request.
                broadcast(MoneyTransferInputFragment.isConnecting ? "retry_amount_request_action" : "login_success_action");
                break;
            case "COUNTRIES":
                countries = parseCountries(fields[1]);
                // The list is replaced rather than appended to, so it holds only this answer's
                // records. Each record has five comma-separated values in the order of
                // TransactionRecord's constructor.
                statusUpdates = new ArrayList<>();
                for (String record : list(fields[2], ";")) {
                    String[] f = record.split(",", -1);
                    statusUpdates.add(new TransactionRecord(Integer.parseInt(f[0]), f[1], f[2], Integer.parseInt(f[3]), Long.parseLong(f[4])));
                }
                // reloadRequested chooses the receiver: a reload from the history gets
                // check_status_action, and anything else gets the country-list action.
                broadcast(MoneyTransferLogFragment.reloadRequested ? "check_status_action" : "counrty_list_action");
                break;
            case "BANKS":
                BankData data = new BankData();
                data.currency = fields[1];
                data.serviceTypes = list(fields[2], ";");
                data.accountTypesByService = new ArrayList<>();
                // There is one account-type group per service type, in the same order, so group i
                // belongs to serviceTypes.get(i). A group "a,b" gives two entries, and an empty
                // field still gives one empty group.
                for (String accountTypes : fields[3].split(";", -1)) {
                    data.accountTypesByService.add(list(accountTypes, ","));
                }
                bankData = data;
                broadcast("bank_list_action");
                break;
            case "COSTS":
                MoneyTransferState state = new MoneyTransferState();
                state.resultCode = fields[1];
                state.message = fields[2];
                state.totalCost = fields[3];
                state.smsCost = fields[4];
                AmountInfo info = new AmountInfo();
                info.currency = fields[5];
                amountResult = state;
                amountInfo = info;
                broadcast("amount_action");
                break;
            case "TRANSFER":
                TransferResult result = new TransferResult();
                result.transactionId = fields[1];
                result.status = fields[2];
                result.message = fields[3];
                transferResult = result;
                broadcast("money_transfer_action");
                break;
        }
    }

    /** Countries come as "id,name;id,name". */
    private static ArrayList<MoneyTransferItem> parseCountries(String text) {
        ArrayList<MoneyTransferItem> items = new ArrayList<>();
        for (String country : list(text, ";")) {
            // The limit of 2 keeps any comma inside a name: "44,Korea, South" gives id 44 and the
            // name "Korea, South".
            String[] f = country.split(",", 2);
            items.add(new MoneyTransferItem(Integer.parseInt(f[0]), f[1]));
        }
        return items;
    }

    private static ArrayList<String> list(String text, String separator) {
        // An empty text gives an empty list instead of one empty string. The separator is a regex,
        // and ";" and "," match literally.
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(separator, -1)));
    }

    private void broadcast(String action) {
        // setPackage keeps the broadcast inside this app, so only the app's own receivers get it.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}

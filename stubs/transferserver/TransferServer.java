package transferserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the money-transfer server that Mobile Money talks to, which is outside this app. It
 * answers the app's one-line requests (fields joined by "|") from its data file on this machine's
 * loopback address and keeps the transfers it was sent, so that a status query answers them.
 *
 * Run: java stubs/transferserver/TransferServer.java stubs/transferserver/data.txt [port]
 */
public final class TransferServer {
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<String[]> countries = new ArrayList<>();
    private final Map<String, String[]> transfers = new LinkedHashMap<>();
    private BigDecimal balance;
    private int nextId;
    private ServerSocket serverSocket;

    public TransferServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] pair = line.split("=", 2);
            if (pair[0].equals("country")) {
                countries.add(pair[1].split("\\|", -1));
            } else {
                settings.put(pair[0], pair[1]);
            }
        }
        balance = new BigDecimal(settings.get("balance"));
        nextId = Integer.parseInt(settings.get("next_id"));
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket client) {
        boolean loggedIn = false;
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "LOGIN":
                        loggedIn = authorized(f[1], f[2]);
                        out.println(loggedIn ? "LOGIN|0|Welcome|" + countryList() : "LOGIN|-1|Wrong user name or password|");
                        break;
                    case "LIST":
                        out.println("COUNTRIES|" + countryList() + "|");
                        break;
                    case "COUNTRIES":
                        out.println("COUNTRIES|" + countryList() + "|" + statuses(f[1].split(",")));
                        break;
                    case "BANKS":
                        out.println(banks(f));
                        break;
                    case "COSTS":
                        out.println(costs(f));
                        break;
                    case "TRANSFER":
                        out.println(loggedIn ? transfer(f) : "TRANSFER||0|Please log in first.");
                        break;
                    default:
                        out.println("ERROR|unknown request");
                }
            }
        } catch (IOException ignored) {
        }
    }

    private boolean authorized(String user, String password) {
        return user.equals(settings.get("user")) && password.equals(settings.get("password"));
    }

    private String countryList() {
        List<String> list = new ArrayList<>();
        for (String[] country : countries) {
            list.add(country[0] + "," + country[1]);
        }
        return String.join(";", list);
    }

    private String[] country(String code) {
        for (String[] country : countries) {
            if (country[0].equals(code)) {
                return country;
            }
        }
        return null;
    }

    /** BANKS|user|password|country → BANKS|currency|type;type|account,account;account */
    private String banks(String[] f) {
        String[] country = country(f[3]);
        if (!authorized(f[1], f[2]) || country == null) {
            return "BANKS|||";
        }
        List<String> types = new ArrayList<>();
        List<String> accounts = new ArrayList<>();
        for (String type : country[3].split(";")) {
            String[] pair = type.split(":", 2);
            types.add(pair[0]);
            accounts.add(pair[1]);
        }
        return "BANKS|" + country[2] + "|" + String.join(";", types) + "|" + String.join(";", accounts);
    }

    /**
     * COSTS|user|password|country|type|account type|amount|notification number →
     * COSTS|code|message|total|sms cost|currency. Codes: -10 invalid amount, -8 too low, -9 too
     * high, -2 balance too low, -1 not authorized.
     */
    private synchronized String costs(String[] f) {
        String[] country = country(f[3]);
        if (!authorized(f[1], f[2]) || country == null) {
            return "COSTS|-1||||";
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(f[6]);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        String code = "0";
        if (amount.signum() <= 0) {
            code = "-10";
        } else if (amount.compareTo(new BigDecimal(settings.get("min_amount"))) < 0) {
            code = "-8";
        } else if (amount.compareTo(new BigDecimal(settings.get("max_amount"))) > 0) {
            code = "-9";
        }
        BigDecimal sms = f[7].isEmpty() ? BigDecimal.ZERO : new BigDecimal(settings.get("sms_cost"));
        BigDecimal total = amount.add(fee(amount)).add(sms).setScale(2, RoundingMode.HALF_UP);
        if (code.equals("0") && total.compareTo(balance) > 0) {
            code = "-2";
        }
        if (!code.equals("0")) {
            return "COSTS|" + code + "||||" + country[2];
        }
        return "COSTS|0|Send " + f[6] + " " + country[2] + " to " + country[1] + "?|" + total + "|"
                + sms.setScale(2, RoundingMode.HALF_UP) + "|" + country[2];
    }

    private BigDecimal fee(BigDecimal amount) {
        return amount.multiply(new BigDecimal(settings.get("fee_percent"))).divide(BigDecimal.valueOf(100));
    }

    /**
     * TRANSFER|country|type|account type|account number|amount|notification → TRANSFER|id|status|message.
     * Status: 1 success, 0 failed (an account number of fewer than 6 digits), 2 pending (from
     * pending_from on).
     */
    private synchronized String transfer(String[] f) {
        String[] country = country(f[1]);
        String id = String.valueOf(nextId++);
        BigDecimal amount = new BigDecimal(f[5]);
        String status;
        String message;
        if (country == null || f[4].replaceAll("\\D", "").length() < 6) {
            status = "0";
            message = "The transfer failed: the account number is not valid.";
        } else {
            balance = balance.subtract(amount.add(fee(amount)));
            boolean pending = amount.compareTo(new BigDecimal(settings.get("pending_from"))) >= 0;
            status = pending ? "2" : "1";
            message = pending ? "The transfer is being reviewed." : "The transfer of " + f[5] + " " + country[2] + " was sent.";
        }
        transfers.put(id, new String[]{id, f[4], f[5] + " " + (country == null ? "" : country[2]), status,
                String.valueOf(System.currentTimeMillis())});
        return "TRANSFER|" + id + "|" + status + "|" + message;
    }

    /** id,number,amount,status,date of each known transfer; a pending one is settled when queried. */
    private synchronized String statuses(String[] ids) {
        List<String> records = new ArrayList<>();
        for (String id : ids) {
            String[] transfer = transfers.get(id);
            if (transfer != null) {
                if (transfer[3].equals("2")) {
                    transfer[3] = "1";
                }
                records.add(String.join(",", transfer));
            }
        }
        return String.join(";", records);
    }

    public static void main(String[] args) throws IOException {
        TransferServer server = new TransferServer(Paths.get(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 7070);
        System.out.println("Money-transfer stand-in listening on 127.0.0.1:" + port);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}

/*
 * Formats each request as one text line of pipe-separated fields, with the request's name as the
 * first field, and writes it with println on the session's connection. TransferSession.handle
 * dispatches answers on the same first-field names, so a request and its answer share a tag.
 * Nothing here waits for a reply, and PrintWriter does not throw on a failed write.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.PrintWriter;

/**
 * The requests to the money-transfer server: one line each, its fields joined by "|". The answers
 * arrive through TransferSession's reader. The screen state that the callers pass along
 * (sourceScreen, returningFromConfirm) is the app's own and is not sent.
 */
final class TransferApi {
    private TransferApi() {
    }

    static void sendLoginRequest(PrintWriter connection, String userName, String password) {
        send(connection, "LOGIN", userName, password);
    }

    static void sendListRequest(PrintWriter connection, String userName) {
        send(connection, "LIST", userName);
    }

    /** The country list, with the status of the given stored transfers. */
    static void fetchCountries(PrintWriter connection, String[] ids, String sourceScreen, boolean returningFromConfirm) {
        // The ids are comma-joined into the second field; an empty array sends "COUNTRIES|" with
        // an empty field.
        send(connection, "COUNTRIES", String.join(",", ids));
    }

    /** The country's bank data: its transaction types, their account types and its currency. */
    static void requestAmount(PrintWriter connection, String userName, String password, String countryId) {
        send(connection, "BANKS", userName, password, countryId);
    }

    /** The costs of a transfer, checked against the server's limits. */
    static void submitTransfer(PrintWriter connection, String userName, String password, String countryId, String serviceType,
                               String accountType, String amount, String notificationNumber) {
        send(connection, "COSTS", userName, password, countryId, serviceType, accountType, amount, notificationNumber);
    }

    /** The transfer itself, on the connection that logged in. */
    static void submitTransaction(PrintWriter connection, String sourceScreen, boolean returningFromConfirm, String countryCode,
                                  String transactionType, String accountType, String transactionNumber, String amount,
                                  String notificationNumber) {
        send(connection, "TRANSFER", countryCode, transactionType, accountType, transactionNumber, amount, notificationNumber);
    }

    private static void send(PrintWriter connection, String... fields) {
        // No field is escaped, so fields must not contain "|" or a line break. For example,
        // {"LIST", "ann"} is sent as "LIST|ann".
        connection.println(String.join("|", fields));
    }
}

/*
 * Immutable value for one transfer row. TransferSession builds it from the server's status
 * updates, and CallLogDatabase.insert writes it to the transactions table field by field.
 */
package com.elvalio.itelmobiledialer.database;

/** One money transfer as the history keeps it. Status: 0 failed, 1 success, 2 pending. */
public class TransactionRecord {
    public final int transactionId;
    public final String number;
    public final String amount;
    public final int status;
    public final long date;

    public TransactionRecord(int transactionId, String number, String amount, int status, long date) {
        this.transactionId = transactionId;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.date = date;
    }
}

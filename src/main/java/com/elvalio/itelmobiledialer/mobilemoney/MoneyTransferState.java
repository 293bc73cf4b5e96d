/*
 * Holds the four text fields of a COSTS answer. TransferSession builds a new instance for each
 * answer, and reset sets every field back to the empty string.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** The server's answer to a cost request: result code "0" for a transfer that may go ahead. */
public class MoneyTransferState {
    public String resultCode = "";
    public String message = "";
    public String totalCost = "";
    public String smsCost = "";

    public void reset() {
        resultCode = "";
        message = "";
        totalCost = "";
        smsCost = "";
    }
}

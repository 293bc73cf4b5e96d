/*
 * Mutable holder for the fields of one transfer, all kept as strings. clear returns every field to
 * the empty string, so a new transfer starts from blank values rather than null.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** The transfer being prepared: filled in by the input screen, read by the confirmation screen. */
public class BankInfo {
    public String countryCode = "";
    public String transactionType = "";
    public String accountType = "";
    public String amount = "";
    public String transactionNumber = "";
    public String notificationNumber = "";

    public void clear() {
        countryCode = "";
        transactionType = "";
        accountType = "";
        amount = "";
        transactionNumber = "";
        notificationNumber = "";
    }
}

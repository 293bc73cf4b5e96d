/*
 * Plain data holder with public fields only; code elsewhere reads and writes them directly, with
 * no checks and Java's zero and null defaults.
 */
package com.elvalio.itelmobiledialer.model;

/** A contact's presence as the app's presence table keeps it. */
public class ContactPresence {
    public int contactId;
    public String number;
    public int presenceState;
    public String presenceNote;
}

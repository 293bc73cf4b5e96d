/*
 * Immutable id-and-name pair from the server's country list, parsed by TransferSession; getId and
 * getCode return the same number.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** A country of the server's list. The server lists each country under its dialling code. */
public class MoneyTransferItem {
    private final int id;
    private final String name;

    public MoneyTransferItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return id;
    }

    public String getName() {
        return name;
    }
}

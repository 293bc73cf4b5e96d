/*
 * Opens the same contact picker as its parent, under the request code that fills the
 * notification-number field.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/** Picks a contact's phone number for the notification-number field (request 12323). */
final class NotificationContactPickClickListener extends ContactPickClickListener {
    NotificationContactPickClickListener(MoneyTransferInputFragment fragment) {
        super(fragment, 12323);
    }
}

/*
 * Cursor loader over the system contacts provider. It keeps only contacts with a non-null,
 * non-empty display name, a phone number and the starred mark, and sorts them by that name in
 * locale order. The fragment's search query is read once, when the loader is built, to choose the
 * URI.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

/** The starred contacts, with the columns, filter and order of the all-contacts list. */
final class FavoriteContactsLoader extends CursorLoader {
    FavoriteContactsLoader(ContactsFragment fragment, Context context) {
        super(context, uri(fragment.searchQuery),
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                        ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                "((" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " NOTNULL) AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER
                        + "=1) AND (" + ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " != '' ) AND ("
                        + ContactsContract.Contacts.STARRED + "=1))",
                null, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");
    }

    /**
     * An empty or null query gives the plain contacts URI. Any other query is URI-encoded and
     * appended to the filter URI, so a query of Ann Lee becomes the path segment Ann%20Lee.
     */
    private static Uri uri(String searchQuery) {
        return TextUtils.isEmpty(searchQuery) ? ContactsContract.Contacts.CONTENT_URI
                : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
    }
}

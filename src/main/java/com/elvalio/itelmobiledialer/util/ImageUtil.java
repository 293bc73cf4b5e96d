/*
 * Clears the image first so that a recycled view never keeps an old photo, then tries the photo
 * URI. It falls back to the placeholder whenever no drawable resulted, whether the URI was null or
 * could not be loaded.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.elvalio.mobiledialer.speed.rocket.R;

public final class ImageUtil {
    private ImageUtil() {
    }

    /** Shows the contact's photo at the given URI, or the placeholder when it has none. */
    public static void loadContactImage(Context context, String photoUri, ImageView imageView, String name) {
        imageView.setContentDescription(name);
        imageView.setImageDrawable(null);
        if (photoUri != null) {
            imageView.setImageURI(Uri.parse(photoUri));
        }
        if (imageView.getDrawable() == null) {
            imageView.setImageResource(R.drawable.contact_placeholder);
        }
    }
}

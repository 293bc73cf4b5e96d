/*
 * Singleton created on first use that remembers the last image view passed to loadBackground, then
 * shows or hides that view by the customization flag. The image is set only when the named file
 * exists; otherwise the view keeps whatever it showed before.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/** The operator's background image, kept as a file in the app's files folder. */
public final class BackgroundManager {
    private static BackgroundManager instance;
    private ImageView background;

    public static synchronized BackgroundManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    public void loadBackground(Context context, ImageView imageView, String fileName) {
        // The view is stored even when the file is missing, so applyCustomization can still toggle
        // it. Before any load, applyCustomization does nothing.
        background = imageView;
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            imageView.setImageURI(Uri.fromFile(file));
        }
    }

    /** The background is branding: it shows only with customization enabled. */
    public void applyCustomization(Context context, boolean enabled) {
        if (background != null) {
            background.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}

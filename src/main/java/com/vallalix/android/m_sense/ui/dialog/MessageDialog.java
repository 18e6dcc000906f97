package com.vallalix.android.m_sense.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.msense.R;

/**
 * Creates message-only dialogs
 */
public class MessageDialog {
    private static final String TAG = MessageDialog.class.getSimpleName();

    /**
     * Creates a basic Message-only dialog
     * @param context Context
     * @param title Title of the dialog
     * @param message Message of the dialog
     * @return MaterialDialog Reference to the newly created dialog
     */
    public static MaterialDialog createMessageDialog(Context context, String title, String message) {
        // Builds, shows and returns the dialog.
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(title)
                               .positiveColor(ContextCompat.getColor(context, R.color.grass))
                               .widgetColorRes(R.color.grass)
                               .content(message)
                               .progress(true, 0)
                               .cancelable(false)
                               .canceledOnTouchOutside(false)
                               .show();
        return dialog;
    }
}

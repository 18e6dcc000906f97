/*
 * Builds Material dialog builders with a shared look: an OK button and accent in the grass colour,
 * no cancelling by back press or outside touch, an optional Cancel button that only dismisses, and
 * an optional custom view. Callers get back the unbuilt builder, so they can add callbacks or
 * content before showing it. Dismissal goes through a helper that logs failures instead of
 * throwing them.
 */
package com.vallalix.android.m_sense.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vallalix.android.m_sense.MsenseApplication;
import com.vallalix.android.msense.R;

public class DialogHelper {

    private static final String TAG = DialogHelper.class.getSimpleName();

    public static MaterialDialog.Builder createDialog(Context context, String title, boolean showCancel) {
        // Delegates with no custom content view.
        return createDialog(context, title, null, showCancel);
    }

    public static MaterialDialog.Builder createDialog(Context context, String title, View dialogContent, boolean showCancel) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.title(title)
                .positiveText(R.string.dialog_button_ok)
                .positiveColor(ContextCompat.getColor(context, R.color.grass))
                .widgetColorRes(R.color.grass)
                .cancelable(false);

        // The negative button is added only on request, and its callback just closes the dialog
        // without any other action.
        if(showCancel) {
            dialogBuilder.negativeText(R.string.dialog_button_cancel);
            dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog meterialDialog, DialogAction dialogAction) {
                    meterialDialog.dismiss();
                }
            });
        }

        if(dialogContent != null) {
            // Passing false means the custom view is not wrapped in a scroll view.
            dialogBuilder.customView(dialogContent, false);
        }

        return dialogBuilder;
    }

    public static void dismissDialog(MaterialDialog dialog) {
        // Any exception thrown by dismiss is logged through the application instance and never
        // reaches the caller.
        try {
            dialog.dismiss();
        }
        catch(Exception ex) {
            MsenseApplication.getInstance().logError(ex);
        }
    }
}

package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.vallalix.android.m_sense.MsenseApplication;

public class ToastUtil {

    public static int DURATION_SHORT = Toast.LENGTH_SHORT;
    public static int DURATION_LONG = Toast.LENGTH_LONG;

    /**
     * Shows a toast with short duration
     * @param context context
     * @param text text
     */
    public static void showToast(Context context, String text) {
        // Both showToast overloads fix the duration to Toast.LENGTH_SHORT; use
        // showToastWithDuration for LENGTH_LONG.
        showToastWithDuration(context, text, DURATION_SHORT);
    }

    /**
     * Shows a toast for the specified duration
     * @param context context
     * @param text text
     * @param duration toast duration
     */
    public static void showToastWithDuration(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Anchored to the bottom edge with a 50 pixel vertical offset and no horizontal shift.
        toast.setGravity(Gravity.BOTTOM, 0, 50);
        toast.show();
    }


    /**
     * Shows a toast with a short duration
     * @param context context
     * @param idString resource id of string
     */
    public static void showToast(Context context, int idString) {
        showToastWithDuration(context, idString, DURATION_SHORT);
    }

    /**
     * Shows a toast with a short (or long) duration
     * @param context context
     * @param idString resource id of string
     * @param duration duration of toast
     */
    public static void showToastWithDuration(Context context, int idString, int duration) {
        if (context == null) {
            MsenseApplication.getInstance().logError(new IllegalStateException("Toast supressed (context is null)"));
        }
        else {
            // The null check lives only in the resource-id overload, because resolving the id
            // needs the context; the String overloads pass the context straight to Toast.makeText.
            showToastWithDuration(context, context.getString(idString), duration);
        }
    }
}

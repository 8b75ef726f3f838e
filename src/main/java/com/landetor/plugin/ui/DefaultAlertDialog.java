/*
 * Shows a dialog from any thread. Both overloads end in one Runnable on the activity's UI thread,
 * and that Runnable builds the dialog and shows it at once.
 */
package com.landetor.plugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain AlertDialog with an OK button and, when a second listener is given, a Cancel button.
 */
public class DefaultAlertDialog {

    public static void showDialog(Activity activity, String title, String message, DialogInterface.OnClickListener okListener)
    {
        // A null cancel listener leaves the dialog with the OK button only.
        showDialog(activity, title, message, okListener, null);
    }

    public static void showDialog(final Activity activity, final String title, final String message,
                                  final DialogInterface.OnClickListener okListener,
                                  final DialogInterface.OnClickListener cancelListener)
    {
        // Views must be built on the UI thread. When this is called there already, runOnUiThread
        // runs the Runnable straight away rather than queueing it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener);
                if (cancelListener != null) {
                    builder.setNegativeButton(android.R.string.cancel, cancelListener);
                }
                builder.show();
            }
        });
    }
}

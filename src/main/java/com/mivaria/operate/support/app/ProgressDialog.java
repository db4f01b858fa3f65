/*
 * Wraps the platform progress dialog and takes its message as a string resource id.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;

import com.mivaria.operate.support.Res;

/**
 * An indeterminate, non-cancelable progress dialog with a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Activity activity, int message) {
        super(activity);
        // The message is resolved through Res, so the application context must already be set.
        setMessage(Res.getString(message));
        setIndeterminate(true);
        setCancelable(false);
    }
}

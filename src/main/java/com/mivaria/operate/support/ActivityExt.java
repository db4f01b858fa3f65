/*
 * Shows short toasts through the application context and starts activities with the transition
 * from the options. When no activity can handle the intent, the failure is logged and no
 * transition is applied.
 */
package com.mivaria.operate.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class ActivityExt {

    /**
     * The string is read through Res, so the application context must already be set.
     */
    public static void toast(int resId) {
        toast(Res.getString(resId));
    }

    public static void toast(String text) {
        Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the activity with the options' start animations; logs it when no app handles the intent.
     */
    public static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlLog.e(e, "no activity for %s", intent);
            return;
        }
        // The options are null until the Options constructor or init has run. The transition is
        // overridden only if either animation is non-zero, so when both are zero the platform
        // default is kept.
        AlContext.Options options = AlContext.options();
        if (options != null && (options.startInAnim != 0 || options.startOutAnim != 0)) {
            activity.overridePendingTransition(options.startInAnim, options.startOutAnim);
        }
    }
}

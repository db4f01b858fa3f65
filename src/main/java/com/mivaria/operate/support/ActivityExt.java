package com.mivaria.operate.support;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class ActivityExt {

    public static void toast(int resId) {
        toast(Res.getString(resId));
    }

    public static void toast(String text) {
        Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the activity with the options' start animations.
     */
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        AlContext.Options options = AlContext.options();
        if (options != null && (options.startInAnim != 0 || options.startOutAnim != 0)) {
            activity.overridePendingTransition(options.startInAnim, options.startOutAnim);
        }
    }
}

/*
 * Answers checks before UI or intent work. It reports whether an activity can still be used,
 * whether any activity resolves an intent, and whether a package is installed. The last two ask
 * the application context's package manager.
 */
package com.mivaria.operate.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlChecker {

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isIntentSupported(Intent intent) {
        return !AlContext.appContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * A null or empty name returns false without asking the package manager. An absent package is
     * reported through NameNotFoundException and also returns false.
     */
    public static boolean isAppInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            AlContext.appContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

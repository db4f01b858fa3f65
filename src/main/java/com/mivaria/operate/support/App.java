package com.mivaria.operate.support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class App {

    public static final String VENDING_PACKAGE = "com.ssbq.vending";

    public static String packageName() {
        return AlContext.appContext().getPackageName();
    }

    /**
     * The installed vending app's version name, empty when it is absent.
     */
    public static String vendingAppVersionName() {
        PackageInfo info = vendingAppInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long vendingAppVersionCode() {
        PackageInfo info = vendingAppInfo();
        return info == null ? 0 : info.getLongVersionCode();
    }

    static PackageInfo vendingAppInfo() {
        try {
            return AlContext.appContext().getPackageManager().getPackageInfo(VENDING_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

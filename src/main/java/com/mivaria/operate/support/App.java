package com.mivaria.operate.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;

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

    /**
     * Opens the system installer for the APK; true when it started. From Android 7 the file goes as
     * a content URI of the authority "package.options-authority", whose provider the app declares.
     */
    public static boolean install(File file) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new Uri.Builder().scheme("content").authority(packageName() + "." + AlContext.options().authority)
                        .path(file.getPath()).build()
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            AlContext.appContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

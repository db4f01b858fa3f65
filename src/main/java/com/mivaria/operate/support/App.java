package com.mivaria.operate.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.mivaria.operate.support.download.WebkitDownloader;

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
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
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
     * a content URI of the authority "package.options-authority", whose file provider the app
     * declares with the paths in res/xml/thee_ope_file_paths.xml: "download" for the external
     * files Download folder, "files" for the files folder.
     */
    public static boolean install(File file) {
        String root = WebkitDownloader.directory().equals(AlContext.appContext().getFilesDir()) ? "files" : "download";
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new Uri.Builder().scheme("content").authority(packageName() + "." + AlContext.options().authority)
                        .appendPath(root).appendPath(file.getName()).build()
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

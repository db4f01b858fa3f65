/*
 * Ties cleanup of a downloaded APK to its install: the package name read from the archive selects
 * which added-package broadcast deletes the file.
 */
package com.mivaria.operate.impl.vending.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.compat.ReceiverCompat;

import java.io.File;

public class InstallReceiverHelper {

    /**
     * Deletes the APK at path once the package it holds has been added.
     */
    public static void deleteWhenInstalled(final String path) {
        PackageInfo info = AlContext.appContext().getPackageManager().getPackageArchiveInfo(path, 0);
        // An archive the package manager cannot parse registers nothing, and the file is kept.
        if (info == null) {
            return;
        }
        final String pkg = info.packageName;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: URIs, so the filter needs this scheme to match.
        filter.addDataScheme("package");
        ReceiverCompat.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Installs of other packages are ignored, and the receiver stays registered until
                // this one arrives.
                if (pkg.equals(intent.getData().getSchemeSpecificPart())) {
                    new File(path).delete();
                    AlContext.appContext().unregisterReceiver(this);
                }
            }
        }, filter);
    }
}

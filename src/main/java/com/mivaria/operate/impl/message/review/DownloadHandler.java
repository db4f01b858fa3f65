package com.mivaria.operate.impl.message.review;

import android.content.Intent;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.vending.action.VendingAppChecker;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.download.UrlProjection;

/**
 * Whether the popup's apps are installed, and their launch.
 */
public class DownloadHandler {

    public static boolean isInstalled(UrlProjection projection) {
        return projection.status() == 0;
    }

    /**
     * The vending app counts once it takes the route action, which opening games needs.
     */
    public static boolean isVendingAppInstalled() {
        return VendingAppChecker.isInstalled(true);
    }

    public static void launch(UrlProjection projection) {
        Intent intent = AlContext.appContext().getPackageManager().getLaunchIntentForPackage(projection.packageName());
        if (intent != null) {
            ActivityExt.start(DLLImplApk.singleton().getProvider().gameActivity(), intent);
        }
    }
}

package com.mivaria.operate.impl.vending.action;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.App;

public class VendingAppChecker {

    /**
     * The package of the installed vending app: a "com.ssbq." app that handles the route action;
     * empty when there is none.
     */
    public static String installedPackage() {
        Intent route = new Intent(OperateActionImpl.CloudCallParams.routeAction);
        for (ResolveInfo info : AlContext.appContext().getPackageManager().queryIntentActivities(route, 0)) {
            if (info.activityInfo.packageName.startsWith("com.ssbq.")) {
                return info.activityInfo.packageName;
            }
        }
        return "";
    }

    /**
     * With routable, whether a vending app takes the route action; else whether the vending package
     * is installed at all.
     */
    public static boolean isInstalled(boolean routable) {
        return routable ? !installedPackage().isEmpty() : AlChecker.isAppInstalled(App.VENDING_PACKAGE);
    }
}

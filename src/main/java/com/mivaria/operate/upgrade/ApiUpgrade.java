/*
 * Asks the server for an upgrade with the common parameters, then offers it in a dialog over the
 * current game activity. check answers through Request's Upgrade model on the main thread, and
 * show takes that Upgrade afterwards. Accepting dismisses the dialog and opens the download dialog
 * for the APK's UrlProjection; either button ends in the dismiss listener.
 */
package com.mivaria.operate.upgrade;

import android.content.DialogInterface;

import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.impl.vending.download.DownloadDialogController;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.mivaria.operate.support.network.Request;

public class ApiUpgrade {

    /** Code 0 with the upgrade; other codes as the server or the network gives them. */
    public static void check(AlListener<Upgrade> listener) {
        Request.post()
                .api(ApiProvider.getApiUrl("sdk-upgrade"))
                .body(OperateProvider.getInstance().getCommonParams())
                .execute(Upgrade.class, listener);
    }

    /** Offers the upgrade over the game activity; when taken, its APK downloads with progress and installs. */
    public static void show(Upgrade upgrade, DialogInterface.OnDismissListener listener) {
        // The dialog cannot be cancelled, so only its two buttons close it.
        ConfirmDialog dialog = new ConfirmDialog(OperateProvider.getInstance().getActivity(), new AbsDialog.Builder()
                .cancelable(false)
                .title(upgrade.title)
                .negative(Res.getString(Res.string("thee_ope_upgrade_negative")), (d, which) -> d.dismiss())
                .positive(Res.getString(Res.string("thee_ope_upgrade_positive")), (d, which) -> {
                    d.dismiss();
                    // Looking up the projection refreshes its status, so the download dialog
                    // starts from the APK's current state: installed, downloaded, downloading or
                    // new.
                    DownloadDialogController.show(OperateProvider.getInstance().getActivity(),
                            WebkitDownloader.getProjection(upgrade.downloadUrl));
                }),
                upgrade.message);
        // Set before show; both buttons dismiss, so it fires either way.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}

/*
 * Starts the vending app's download. It stops with a toast when a route handler is already
 * present, then either opens the download dialog at once or asks through a confirm dialog first.
 */
package com.mivaria.operate.impl.vending.download;

import android.app.Activity;

import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.download.UrlProjection;
import com.mivaria.operate.support.download.WebkitDownloader;

/**
 * Downloads and installs the vending app from the config's download URL.
 */
public class VendingAppDownload {

    /**
     * direct goes to the download dialog at once; otherwise a new download is asked for first.
     */
    public void start(final Activity activity, boolean direct) {
        if (DownloadActionHandler.hasRouteHandler()) {
            ActivityExt.toast(Res.string("thee_ope_impl_download_toast_install_already"));
            return;
        }
        // The projection is looked up by the config's vending download URL, so the config must be
        // loaded before this runs.
        final UrlProjection projection = WebkitDownloader.getProjection(ImplOpeProvider.instance().config().vending.downloadUrl);
        // Statuses 2 and 8 skip the question just as direct does.
        if (direct || projection.status() == 2 || projection.status() == 8) {
            DownloadDialogController.show(activity, projection);
            return;
        }
        // Cancel only dismisses; the positive button dismisses and then opens the download dialog.
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .title(DLLRes.getString(Res.string("thee_ope_impl_vending_download_title")))
                .negative(DLLRes.getString(Res.string("thee_ope_impl_download_cancel")), (dialog, which) -> dialog.dismiss())
                .positive(DLLRes.getString(Res.string("thee_ope_impl_vending_download_positive")), (dialog, which) -> {
                    dialog.dismiss();
                    DownloadDialogController.show(activity, projection);
                }),
                DLLRes.getString(Res.string("thee_ope_impl_vending_download_prompt"))).show();
    }
}

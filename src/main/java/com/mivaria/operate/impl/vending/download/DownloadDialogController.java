/*
 * Picks one of three outcomes in show: a toast when status 2 is reported with no running task, an
 * install when DownloadActionHandler reports the APK ready, or this dialog. The dialog starts the
 * download as its view is built and maps progress to a bar and percent text. On finish it
 * dismisses itself and either installs or resets the status to NEW with an error toast.
 */
package com.mivaria.operate.impl.vending.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.download.TaskDownload;
import com.mivaria.operate.support.download.UrlProjection;

/**
 * Installs a downloaded APK at once; otherwise shows the download's progress, then installs it. Cancel
 * stops the download and keeps the part fetched for the next start.
 */
public class DownloadDialogController extends AbsDialog {

    final UrlProjection projection;

    DownloadDialogController(Activity activity, UrlProjection projection) {
        // Not cancelable, so back and outside taps do not close it; the cancel button and the
        // download's finish do.
        super(activity, new Builder().layout(Res.layout("thee_ope_impl_download_dialog")).cancelable(false));
        this.projection = projection;
    }

    public static void show(Activity activity, UrlProjection projection) {
        TaskDownload task = DownloadActionHandler.downloadTask;
        if (projection.status() == 2 && (task == null || task.getStatus() != AsyncTask.Status.RUNNING)) {
            // UrlProjection.download() is fetching this file in the background
            ActivityExt.toast(Res.string("thee_ope_impl_download_toast_running"));
        } else if (DownloadActionHandler.isApkReady(projection)) {
            DownloadActionHandler.installApk(projection, false);
        } else {
            new DownloadDialogController(activity, projection).show();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        final ProgressBar bar = findViewById(Res.id("thee_ope_impl_download_dialog_pb"));
        final int progressId = Res.id("thee_ope_impl_download_dialog_tv_progress");
        setOnClickListener(Res.id("thee_ope_impl_download_dialog_tv_cancel"), v -> {
            DownloadActionHandler.cancelDownload();
            // The status goes back to NEW, so the next show does not take the status 2 branch.
            DownloadActionHandler.applyStatus(projection, UrlProjection.NEW);
            DownloadActionHandler.dismissDialog(this);
        });
        DownloadActionHandler.startDownload(projection, new AlProgress<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... progress) {
                // A total of zero or less skips the update, which also keeps the division safe;
                // progress[0] of 512 over progress[1] of 2048 gives 25.
                if (progress[1] > 0) {
                    int percent = (int) (progress[0] * 100 / progress[1]);
                    bar.setProgress(percent);
                    setText(progressId, percent + "%");
                }
            }

            @Override
            public void onFinished(AlResult<Void> result) {
                // The dialog closes on success and failure alike.
                DownloadActionHandler.dismissDialog(DownloadDialogController.this);
                if (result.success()) {
                    DownloadActionHandler.installApk(projection, false);
                } else {
                    DownloadActionHandler.applyStatus(projection, UrlProjection.NEW);
                    // The failure's message is formatted into the error string.
                    ActivityExt.toast(DLLRes.getString(Res.string("thee_ope_impl_download_error_failed"), new Object[]{result.message()}));
                }
            }
        });
    }
}

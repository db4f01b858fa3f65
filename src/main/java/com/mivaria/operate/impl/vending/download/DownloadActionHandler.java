/*
 * Drives one APK download and its later install through a single shared static task. startDownload
 * creates a temp path by replacing ".apk" with ".temp" and runs a TaskDownload into it on the
 * AsyncTask thread pool. When the task finishes, it renames the file to the final path, sets the
 * projection's status to 8, and writes the fetched platform code into the file with BlockWriter
 * before it reports success. Status is written into the projection's "status" field by reflection:
 * 2 when a download starts and 0 after the installer launches. isApkReady and installApk read that
 * status or the file's existence.
 */
package com.mivaria.operate.impl.vending.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.mivaria.operate.impl.provider.ImplPlatformCodeProvider;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.support.writer.BlockWriter;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.App;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.download.TaskDownload;
import com.mivaria.operate.support.download.UrlProjection;
import com.mivaria.operate.support.persist.SdkFileIO;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class DownloadActionHandler {

    /**
     * The one shared download task. It is null before any download and after cancelDownload, and
     * startDownload will not start another while this one is RUNNING.
     */
    public static TaskDownload downloadTask;

    public static final String ACTION_ROUTE = "com.ssbq.vending.action.ROUTE";

    public static final String PACKAGE_PREFIX = "com.ssbq.";

    public DownloadActionHandler() {
    }

    public static void applyStatus(UrlProjection projection, int status) {
        DownloadActionHandler.setStatus(projection, status);
    }

    public static boolean isDownloadCancelled() {
        // A null task counts as cancelled, so this is true both before any download and after
        // cancelDownload clears the field.
        return downloadTask == null || downloadTask.isCancelled();
    }

    public static void cancelDownload() {
        if (downloadTask != null) {
            // cancel(true) may interrupt the worker thread. Clearing the field makes
            // isDownloadCancelled report true and lets a later startDownload create a new task.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    public static void startDownload(final UrlProjection projection, final AlProgress<Void> listener) {
        final String filepath = projection.filepath();
        // Example: "/d/game.apk" becomes "/d/game.temp". The download is written here and only
        // appears at filepath after the rename.
        final String tempPath = filepath.replace(".apk", ".temp");
        // Only a RUNNING task blocks the call. A finished task is simply replaced by a new one.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        downloadTask = new TaskDownload(new AlProgress<Void>() {

            @Override
            public void onProgress(long... progress) {
                // Only the first two progress values are forwarded, so reading progress[1] needs
                // at least two values.
                listener.onProgress(progress[0], progress[1]);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinished(AlResult<Void> taskResult) {
                int code = taskResult.code();
                // Codes 0 and -1 both go on to the rename. Any other code reports failure with the
                // task's own code and message, and the temp file is left in place.
                if (code != 0 && code != -1) {
                    listener.onFinished(new AlResult<>(code, false, taskResult.message()));
                    return;
                }
                // The rename is what makes the download visible at filepath, which isApkReady
                // checks. A failed rename reports failure with the task's original code.
                boolean renameSuccess = new File(tempPath).renameTo(new File(filepath));
                if (!renameSuccess) {
                    listener.onFinished(new AlResult<>(code, false, taskResult.message()));
                    return;
                }
                // Status 8 is set before the code fetch, so isApkReady is already true while the
                // fetch is pending.
                applyStatus(projection, 8);
                ImplPlatformCodeProvider.fetch(codeResult -> {
                    BlockWriter.write(new File(filepath), codeResult.data());
                    // The listener hears success only after the fetch callback runs. The result
                    // carries the download's code and the fetch's message.
                    listener.onFinished(new AlResult<>(code, true, codeResult.message()));
                });
            }
        });

        // The temp file must exist before the task starts. If it cannot be created, code 3 is
        // reported and the new task is never executed, although it stays in downloadTask.
        if (!SdkFileIO.touchIfNeed(tempPath)) {
            listener.onFinished(new AlResult<Void>(3, false, DLLRes.getString(Res.string("thee_ope_impl_download_error_io"))));
            return;
        }
        SdkFileIO.chmod(tempPath);
        // The task receives the source URL and the temp path it writes to.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, projection.url(), tempPath);
        setStatus(projection, 2);
    }

    public static void setStatus(UrlProjection projection, int status) {
        try {
            // getDeclaredField searches only the projection's exact runtime class. Any failure,
            // including a missing field, is swallowed by the catch.
            Field field = projection.getClass().getDeclaredField("status");
            field.setAccessible(true);
            field.set(projection, status);
        } catch (Throwable t) {
            // the status stays unchanged when the field cannot be written
        }
    }

    public static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    public static void installApk(UrlProjection projection, boolean skipReadyCheck) {
        // When skipReadyCheck is true, the readiness check is skipped and the installer is
        // tried anyway.
        if (!isApkReady(projection) && !skipReadyCheck) {
            ActivityExt.toast(Res.string("thee_ope_impl_upd_error_no_file"));
            return;
        }

        // The file is registered for deletion on install before the installer is launched. The
        // launch result then picks between an error toast and resetting the status to 0.
        InstallReceiverHelper.deleteWhenInstalled(projection.filepath());
        boolean hasLaunched = App.install(new File(projection.filepath()));
        if (!hasLaunched) {
            ActivityExt.toast(Res.string("thee_ope_impl_upd_error_launch_apk_installer"));
        } else {
            setStatus(projection, 0);
        }
    }

    public static boolean isApkReady(UrlProjection projection) {
        // Either status 8 or an existing file at filepath counts as ready, so a file that already
        // sits at that path also qualifies.
        return projection.status() == 8
                || new File(projection.filepath()).exists();
    }

    public static boolean hasRouteHandler() {
        PackageManager pm = AlContext.appContext().getPackageManager();
        // MATCH_DEFAULT_ONLY limits the results to activities that accept implicit intents in the
        // default category.
        List<ResolveInfo> list = pm.queryIntentActivities(new Intent(ACTION_ROUTE), PackageManager.MATCH_DEFAULT_ONLY);
        List<String> queried = new ArrayList<>();
        for (ResolveInfo info : list) {
            String pkg = info.activityInfo.packageName;
            AlLog.i("queryAction pkg %s", pkg);
            // Only packages whose names start with PACKAGE_PREFIX count. Every match is logged,
            // and the rest are ignored.
            if (pkg.startsWith(PACKAGE_PREFIX)) {
                queried.add(pkg);
            }
        }
        return !queried.isEmpty();
    }
}

package com.mivaria.operate.support.download;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.mivaria.operate.support.AlChecker;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.persist.SdkFileIO;

import java.io.File;

/**
 * A download URL and the APK file it lands in. Status: 0 the APK's app is installed, 2 downloading,
 * 8 downloaded, NEW otherwise.
 */
public class UrlProjection {

    public static final int NEW = 1;

    final String url;
    final String filepath;
    private int status = NEW;
    String packageName;

    UrlProjection(String url, String filepath) {
        this.url = url;
        this.filepath = filepath;
    }

    public String url() {
        return url;
    }

    public String filepath() {
        return filepath;
    }

    public String packageName() {
        return packageName;
    }

    public int status() {
        return status;
    }

    /**
     * Reads the status from the file and the installed apps, unless a download runs. The package
     * is kept once read, as the file is deleted after its install.
     */
    void refresh() {
        if (status == 2) {
            return;
        }
        File file = new File(filepath);
        if (packageName == null && file.exists()) {
            PackageInfo info = AlContext.appContext().getPackageManager().getPackageArchiveInfo(filepath, 0);
            packageName = info == null ? null : info.packageName;
        }
        status = AlChecker.isAppInstalled(packageName) ? 0 : file.exists() ? 8 : NEW;
    }

    /**
     * Downloads the APK in the background (to a ".temp" file renamed when complete), then hands the
     * result, the file path on success, to WebkitDownloader's listener.
     */
    public void download() {
        if (status == 2) {
            return;
        }
        final String tempPath = filepath.replace(".apk", ".temp");
        if (!SdkFileIO.touchIfNeed(tempPath)) {
            WebkitDownloader.downloaded(new AlResult<>(3, false, "cannot create " + tempPath));
            return;
        }
        status = 2;
        new TaskDownload(new AlProgress<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... progress) {
            }

            @Override
            public void onFinished(AlResult<Void> result) {
                boolean done = (result.code() == 0 || result.code() == -1)
                        && new File(tempPath).renameTo(new File(filepath));
                status = done ? 8 : NEW;
                WebkitDownloader.downloaded(done ? new AlResult<>(result, filepath)
                        : new AlResult<>(result.code(), false, result.message()));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, tempPath);
    }
}

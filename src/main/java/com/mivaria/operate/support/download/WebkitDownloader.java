/*
 * Keeps one UrlProjection per download URL in a static map and places each APK in the app's
 * downloads directory. Finished downloads from every projection go to the single listener set with
 * setDownloadedListener; when none is set, results are dropped.
 */
package com.mivaria.operate.support.download;

import android.content.Context;
import android.os.Environment;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One UrlProjection per download URL, its status fresh on each look-up.
 */
public class WebkitDownloader {

    /**
     * Keyed by URL and filled only inside the synchronized getProjection; the game id given on the
     * first look-up of a URL fixes its file name.
     */
    static final Map<String, UrlProjection> projections = new HashMap<>();
    static AlListener<String> downloadedListener;

    public static void setDownloadedListener(AlListener<String> listener) {
        downloadedListener = listener;
    }

    public static UrlProjection getProjection(String url) {
        return getProjection(url, null);
    }

    /**
     * The file is named after the game id when one is given, else after the URL.
     */
    public static synchronized UrlProjection getProjection(String url, String gameId) {
        UrlProjection projection = projections.get(url);
        if (projection == null) {
            // A name-based UUID of the URL's bytes gives the same file name for the same URL on
            // every run.
            String name = gameId != null ? gameId : UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
            projection = new UrlProjection(url, new File(directory(), name + ".apk").getPath());
            projections.put(url, projection);
        }
        // Runs on every look-up, new or cached, so status reflects installs and deletions since
        // the last call.
        projection.refresh();
        return projection;
    }

    public static File directory() {
        Context context = AlContext.appContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used then.
        return dir != null ? dir : context.getFilesDir();
    }

    static void downloaded(AlResult<String> result) {
        if (downloadedListener != null) {
            downloadedListener.onFinished(result);
        }
    }
}

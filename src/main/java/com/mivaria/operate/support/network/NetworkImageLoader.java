/*
 * Builder for one image load: the setters chain, into() shows the placeholder, then up to tries
 * fetches run on Request's shared executor and the outcome is shown from the main handler. Each
 * fetch resolves the URL through DomainRecovery and sends only the extra headers set here.
 */
package com.mivaria.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image URL into a NetworkImageView on a background thread, trying up to the given number
 * of times. The default image shows while it loads, the error image when every try failed.
 */
public class NetworkImageLoader {

    final int tries;
    String url;
    final Map<String, String> headers = new HashMap<>();
    int defaultImageResId;
    int errorImageResId;

    NetworkImageLoader(int tries) {
        this.tries = tries;
    }

    public static NetworkImageLoader newInstance(int tries) {
        return new NetworkImageLoader(tries);
    }

    public NetworkImageLoader url(String url) {
        this.url = url;
        return this;
    }

    public NetworkImageLoader extraHeaders(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public NetworkImageLoader defaultImageResId(int resId) {
        this.defaultImageResId = resId;
        return this;
    }

    public NetworkImageLoader errorImageResId(int resId) {
        this.errorImageResId = resId;
        return this;
    }

    public void into(NetworkImageView view) {
        if (defaultImageResId != 0) {
            view.setImageResource(defaultImageResId);
        }
        // An empty or null URL skips the network and shows the error image at once, on the calling
        // thread.
        if (TextUtils.isEmpty(url)) {
            show(view, null);
            return;
        }
        Request.executor.execute(() -> {
            Bitmap bitmap = null;
            // Stops at the first decoded bitmap, e.g. tries 3 with one failure then a success
            // makes two fetches; tries of 0 or less makes none, so the error image shows.
            for (int i = 0; i < tries && bitmap == null; i++) {
                bitmap = fetch();
            }
            final Bitmap loaded = bitmap;
            AlContext.mainHandler.post(() -> show(view, loaded));
        });
    }

    /**
     * With no bitmap and no error image the view keeps what it showed before, such as the default
     * image.
     */
    void show(NetworkImageView view, Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (errorImageResId != 0) {
            view.setImageResource(errorImageResId);
        }
    }

    /**
     * Any exception, including a bad URL, an IO failure or an HTTP error status raised by
     * getInputStream, yields null and counts as a failed try; decodeStream also gives null for
     * data it cannot decode.
     */
    Bitmap fetch() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(DomainRecovery.resolve(url)).openConnection();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Fetches a URL into a local file on an AsyncTask, resuming a partial file with an HTTP Range
 * request. doInBackground does the transfer off the main thread, while onPreExecute,
 * onProgressUpdate and onPostExecute forward to the one AlProgress listener on the main thread.
 * Progress arrives as a pair: bytes now in the file, and the expected total or -1.
 */
package com.mivaria.operate.support.download;

import android.os.AsyncTask;

import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Method;
import com.mivaria.operate.support.network.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads params[0] into the file params[1], resuming after the bytes the file already holds.
 * Codes: 0 done, -1 nothing left to fetch (416), 3 an IO error, otherwise the HTTP code.
 */
public class TaskDownload extends AsyncTask<String, Long, AlResult<Void>> {

    final AlProgress<Void> listener;

    public TaskDownload(AlProgress<Void> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected AlResult<Void> doInBackground(String... params) {
        File file = new File(params[1]);
        // Bytes already on disk set the resume offset; a missing file gives 0, so no Range header
        // is sent.
        long done = file.length();
        HttpURLConnection conn = null;
        try {
            conn = Method.GET.openConnection(Request.get().api(params[0]));
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // The server answers 416 when the Range starts at or past the end, meaning the file is
            // already complete, so this counts as success with code -1.
            if (code == 416) {
                return new AlResult<>(-1, true, "nothing left to fetch");
            }
            if (code != 200 && code != 206) {
                return new AlResult<>(code, false, "http " + code);
            }
            if (code == 200) {
                // the server sent the whole file
                done = 0;
            }
            long length = conn.getContentLength();
            // Total is the bytes kept on disk plus this body, e.g. 1000 resumed plus a content
            // length of 4000 gives 5000; an unknown length leaves total at -1.
            long total = length < 0 ? -1 : done + length;
            // Appends only when resuming; after a 200, done is 0, so the file is truncated and
            // rewritten.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked between reads, so bytes written so far stay in the file and a later
                    // run resumes after them.
                    if (isCancelled()) {
                        return new AlResult<>(4, false, "cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress(done, total);
                }
            }
            return new AlResult<>(0, true, "ok");
        } catch (IOException e) {
            // Covers connect, read and write failures alike, giving code 3 with the exception
            // text.
            return new AlResult<>(3, false, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // values[0] is the bytes written so far, values[1] the total or -1.
        listener.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(AlResult<Void> result) {
        listener.onFinished(result);
    }
}

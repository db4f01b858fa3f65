/*
 * Exercises the APK download path under Robolectric. URLs on a MockWebServer become UrlProjection
 * objects through WebkitDownloader. Each projection is then either shown through
 * DownloadDialogController or passed to DownloadActionHandler.startDownload with a Recorder that
 * keeps the final AlResult. Before each test, setUp initializes AlContext with the "operate"
 * authority, cancels any download left running and initializes ApiProvider. The tests check the
 * install intent, the toast for a download already in progress, and which result codes turn the
 * temporary file into the final one.
 */
package com.mivaria.operate.impl.vending.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivaria.operate.Await;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.server.SdkServer;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlProgress;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.download.UrlProjection;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActionHandlerTest {

    /**
     * Responses are served in the order they are enqueued, one per request. The server is started
     * by its first url() call inside projection().
     */
    final MockWebServer files = new MockWebServer();

    /**
     * Start and progress callbacks are ignored. Tests poll result != null through Await.until to
     * learn that a download has ended and how.
     */
    static class Recorder implements AlProgress<Void> {
        AlResult<Void> result;

        public void onStart() {
        }

        public void onProgress(long... progress) {
        }

        public void onFinished(AlResult<Void> result) {
            this.result = result;
        }
    }

    @Before
    public void setUp() {
        // The "operate" authority is why the install test expects a content URI whose host is the
        // package name followed by ".operate".
        AlContext.init(new AlContext.Options(RuntimeEnvironment.getApplication()).authority("operate"));
        DownloadActionHandler.cancelDownload();
        ApiProvider.init();
    }

    /**
     * Maps a path on the files server to its projection; filepath() of the result is where the
     * downloaded file ends up.
     */
    UrlProjection projection(String path) {
        return WebkitDownloader.getProjection(files.url(path).toString());
    }

    @Test
    public void showDownloadsWritesThePlatformCodeAndInstalls() throws Exception {
        SdkServer server = new SdkServer().start();
        // Routes the listed host to the local SdkServer, so calls the download flow makes to that
        // host are answered there.
        DomainRecovery.serve(server.url(), new String[][]{{"mapi.api-main.example"}});
        // The body is a real zip archive with one empty classes.dex entry rather than plain text,
        // because the test expects the platform code to be written into the saved file.
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        files.enqueue(new MockResponse().setBody(new Buffer().write(apk.toByteArray())));
        UrlProjection projection = projection("/j5.apk");
        DownloadDialogController.show(Robolectric.setupActivity(Activity.class), projection);
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // one-element array the moment it is found.
        Await.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".operate/download/"
                + new File(projection.filepath()).getName(), install[0].getDataString());
        // ISO-8859-1 maps every byte to exactly one char, so the binary archive can be searched as
        // a string without decoding errors.
        String bytes = new String(Files.readAllBytes(Path.of(projection.filepath())), "ISO-8859-1");
        assertTrue(bytes.contains("PC-20240601-0001"));
        server.shutdown();
    }

    @Test
    public void showLeavesABackgroundDownloadAlone() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        files.enqueue(new MockResponse().setBody("apk"));
        UrlProjection projection = projection("/background.apk");
        // The download is started before show is called. show must find it running, only toast,
        // and open no dialog.
        projection.download();
        DownloadDialogController.show(activity, projection);
        assertEquals("Downloading in the background.", ShadowToast.getTextOfLatestToast());
        // Waiting for the file means the dialog and request-count checks run after the download
        // has finished. A count of 1 proves show did not fetch a second time.
        Await.until(() -> new File(projection.filepath()).exists());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, files.getRequestCount());
    }

    @Test
    public void renameOnlyOnCodesZeroAndMinusOne() throws Exception {
        UrlProjection done = projection("/done.apk");
        // The partial file sits beside the final path, named with ".temp" in place of ".apk", and
        // already holds "abc".
        Files.write(Path.of(done.filepath().replace(".apk", ".temp")), "abc".getBytes());
        // A 416 answer ends the download with code -1. The partial file is then renamed to the
        // final path with its content unchanged, and status() reports 8.
        files.enqueue(new MockResponse().setResponseCode(416));
        Recorder first = new Recorder();
        DownloadActionHandler.startDownload(done, first);
        Await.until(() -> first.result != null);
        assertEquals(-1, first.result.code());
        assertEquals("abc", Files.readString(Path.of(done.filepath())));
        assertEquals(8, done.status());

        UrlProjection failed = projection("/failed.apk");
        // A 500 answer is passed through as the result code, and no final file is created.
        files.enqueue(new MockResponse().setResponseCode(500));
        Recorder second = new Recorder();
        DownloadActionHandler.startDownload(failed, second);
        Await.until(() -> second.result != null);
        assertEquals(500, second.result.code());
        assertFalse(new File(failed.filepath()).exists());
    }
}

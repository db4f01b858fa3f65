/*
 * Checks that a projection's status follows its file: NEW with no file, 8 once a file sits at its
 * path, and 0 once that file is an APK of an installed package.
 */
package com.mivaria.operate.support.download;

import static org.junit.Assert.assertEquals;

import com.mivaria.operate.support.AlContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlProjectionTest {

    @Before
    public void setUp() {
        AlContext.init(new AlContext.Options(RuntimeEnvironment.getApplication()));
        // Emptied so that no projection from another test carries over.
        WebkitDownloader.projections.clear();
    }

    @Test
    public void statusIsNewThenDownloadedThenInstalled() throws Exception {
        UrlProjection projection = WebkitDownloader.getProjection("http://127.0.0.1/a.apk");
        assertEquals(UrlProjection.NEW, projection.status());
        Path file = Path.of(projection.filepath());
        Files.write(file, new byte[]{1});
        // A one-byte file is no APK, so no package is read from it and only the file's presence
        // counts.
        assertEquals(8, WebkitDownloader.getProjection(projection.url()).status());
        // an APK of this (installed) package
        Files.copy(Path.of("target/resources.ap_"), file, StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, WebkitDownloader.getProjection(projection.url()).status());
    }
}

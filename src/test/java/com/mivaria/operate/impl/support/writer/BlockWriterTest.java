/*
 * Checks BlockWriter on a small zip holding one entry and a comment, reading the result back with
 * BlockWriter's own helpers. A null code must leave the file byte for byte unchanged. Writing OLD
 * and then PC-1 must leave a single pair holding PC-1, and the zip's entry and comment must still
 * read.
 */
package com.mivaria.operate.impl.support.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockWriterTest {

    @Test
    public void codeIsReadBackFromTheBlockAndTheZipStaysIntact() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex".getBytes());
            zip.setComment("c");
        }
        byte[] plain = Files.readAllBytes(apk.toPath());
        BlockWriter.write(apk, null);
        assertArrayEquals(plain, Files.readAllBytes(apk.toPath()));

        BlockWriter.write(apk, "OLD");
        BlockWriter.write(apk, "PC-1");
        assertEquals("PC-1", readCode(apk));
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("dex", new String(zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes()));
            assertEquals("c", zip.getComment());
        }
    }

    /** The value of the block's single pair, which must carry BlockWriter.ID. */
    static String readCode(File apk) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // The end-of-central-directory record holds the 4-byte central directory offset at
            // position 16, and the block ends right there.
            long eocd = BlockWriter.findEocd(file);
            long cd = BlockWriter.read(file, eocd + 16, 4).getInt();
            // The 24 bytes before the central directory start with the block size as a long; the
            // long at 16 must equal MAGIC_HI.
            ByteBuffer footer = BlockWriter.read(file, cd - 24, 24);
            assertEquals(BlockWriter.MAGIC_HI, footer.getLong(16));
            long size = footer.getLong(0);
            // The size does not count the leading size field, so the block starts 8 bytes further
            // back and is read whole.
            ByteBuffer pairs = BlockWriter.read(file, cd - size - 8, (int) size + 8);
            assertEquals(size, pairs.getLong());
            // The pair length counts the 4-byte id plus the value, hence minus 4; finding the size
            // again right after the value proves there is only one pair.
            byte[] value = new byte[(int) pairs.getLong() - 4];
            assertEquals(BlockWriter.ID, pairs.getInt());
            pairs.get(value);
            assertEquals(size, pairs.getLong());
            return new String(value);
        }
    }
}

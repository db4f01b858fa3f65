/*
 * Inserts or replaces one ID-value pair in a zip's signing block in place. It finds the end
 * record, reads the central directory offset and parses any existing block's pairs. It then
 * rewrites everything from the block start onward: the new block, the old central directory and
 * end record, and the patched offset. The file is truncated to the new end, so a smaller block
 * leaves no stale bytes.
 */
package com.mivaria.operate.impl.support.writer;

import com.mivaria.operate.support.AlLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a code into an APK's Signing Block as one ID-value pair, making the block where the file has
 * none. The signatures do not cover the block, so they stay valid; the central directory offset in the
 * end record follows the block's new size.
 */
public class BlockWriter {

    public static final int ID = 0x504c4154;
    static final long MAGIC_LO = 0x20676953204b5041L;
    static final long MAGIC_HI = 0x3234206b636f6c42L;

    public static void write(File apk, String code) {
        if (code == null) {
            return;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            long eocd = findEocd(file);
            if (eocd < 0) {
                AlLog.e("BlockWriter: no zip end record in %s", apk);
                return;
            }
            // The central directory offset sits 16 bytes into the end record and is read as an
            // unsigned 32-bit value.
            long cdOffset = read(file, eocd + 16, 4).getInt() & 0xffffffffL;
            long blockStart = cdOffset;
            Map<Integer, byte[]> pairs = new LinkedHashMap<>();
            if (cdOffset >= 32) {
                ByteBuffer footer = read(file, cdOffset - 24, 24);
                // An existing block is recognised only when the 24 bytes before the central
                // directory end with the two magic longs; otherwise the new block goes where the
                // central directory started.
                if (footer.getLong(8) == MAGIC_LO && footer.getLong(16) == MAGIC_HI) {
                    long size = footer.getLong(0);
                    // The size field counts everything after itself, so the block begins size plus
                    // 8 bytes before the central directory.
                    blockStart = cdOffset - size - 8;
                    ByteBuffer block = read(file, blockStart + 8, (int) size - 24);
                    while (block.remaining() >= 12) {
                        // Each pair is an 8-byte length covering the 4-byte id and the value, so
                        // the value is length minus 4.
                        byte[] value = new byte[(int) block.getLong() - 4];
                        int id = block.getInt();
                        block.get(value);
                        pairs.put(id, value);
                    }
                }
            }
            // An existing entry with this ID keeps its place and gets the new value; otherwise the
            // pair is added last.
            pairs.put(ID, code.getBytes(StandardCharsets.UTF_8));
            // 24 covers the trailing size field and the two magic longs, and each pair adds 12 for
            // its length and id. A 4-byte code alone gives size 40 and a 48-byte block.
            long size = 24;
            for (byte[] value : pairs.values()) {
                size += 12 + value.length;
            }
            byte[] tail = read(file, cdOffset, (int) (file.length() - cdOffset)).array();
            ByteBuffer out = ByteBuffer.allocate((int) (size + 8) + tail.length).order(ByteOrder.LITTLE_ENDIAN);
            out.putLong(size);
            for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
                out.putLong(4 + pair.getValue().length).putInt(pair.getKey()).put(pair.getValue());
            }
            out.putLong(size).putLong(MAGIC_LO).putLong(MAGIC_HI).put(tail);
            // Patches the end record's offset field inside the buffer: the tail starts at size +
            // 8, the record lies eocd - cdOffset into it, and the field is 16 further. With no old
            // block, cdOffset 1000 and size 40, the new offset is 1048.
            out.putInt((int) (size + 8 + eocd - cdOffset + 16), (int) (blockStart + size + 8));
            file.seek(blockStart);
            file.write(out.array());
            file.setLength(blockStart + out.capacity());
        } catch (IOException e) {
            AlLog.e(e, "BlockWriter: write to %s failed", apk);
        }
    }

    /** The offset of the zip end record, found from the end past any comment; -1 when absent. */
    static long findEocd(RandomAccessFile file) throws IOException {
        long length = file.length();
        if (length < 22) {
            return -1;
        }
        int span = (int) Math.min(length, 22 + 0xffff);
        ByteBuffer buffer = read(file, length - span, span);
        for (int i = span - 22; i >= 0; i--) {
            if (buffer.getInt(i) == 0x06054b50 && (buffer.getShort(i + 20) & 0xffff) == span - 22 - i) {
                return length - span + i;
            }
        }
        return -1;
    }

    static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

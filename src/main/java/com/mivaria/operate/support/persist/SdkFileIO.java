package com.mivaria.operate.support.persist;

import java.io.File;
import java.io.IOException;

public class SdkFileIO {

    /**
     * Creates the file and its parent folders when missing; true when the file exists.
     */
    public static boolean touchIfNeed(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        return file.isFile();
    }

    /**
     * Makes the file readable by everyone, so the system installer can open it.
     */
    public static void chmod(String path) {
        new File(path).setReadable(true, false);
    }
}

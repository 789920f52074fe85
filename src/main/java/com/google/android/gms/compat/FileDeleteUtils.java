/*
 * Deletes single files and whole directory trees, children first. It throws IOException at the
 * first failed delete, which can leave a tree partly removed.
 */
package com.google.android.gms.compat;

import java.io.File;
import java.io.IOException;

public final class FileDeleteUtils {

    /**
     * Deletes the directory with everything in it.
     */
    public static void deleteDirectory(File directory) throws IOException {
        // listFiles gives null for a plain file or an unreadable directory, so then only the entry
        // itself is deleted.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteDirectory(child);
                else forceDelete(child);
            }
        }
        forceDelete(directory);
    }

    public static void forceDelete(File file) throws IOException {
        if (!file.delete()) throw new IOException("Unable to delete " + file);
    }
}

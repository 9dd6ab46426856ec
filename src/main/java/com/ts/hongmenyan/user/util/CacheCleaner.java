/*
 * Deletes everything below the internal and external cache directories, depth-first, and leaves
 * the two directories themselves in place.
 */
package com.ts.hongmenyan.user.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache directories, internal and external.
 */
public class CacheCleaner {

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // The external cache directory is null when shared storage is unavailable, and listFiles
        // gives null for an unreadable directory; both cases are skipped.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory's contents go first because File.delete fails on a directory that
                // still has entries.
                deleteContents(file);
            }
            // The result is ignored, so a file that cannot be deleted stays without any error.
            file.delete();
        }
    }
}

/*
 * File-system helpers. getDirectory resolves a named app directory on external or internal
 * storage, buildFilePath joins path strings, and hasFreeStorage checks free space on the volume
 * holding a path, with 30 MiB as the default requirement.
 */
package com.drarevio.emotar.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public final class Files {

    private Files() {
    }

    /**
     * With external storage, returns the first non-null entry of the app's external files
     * directories for type, or null when none is usable; entries are null for volumes that are
     * unavailable. With internal storage, creates the directory under getFilesDir, replacing a
     * plain file of that name, and throws IOException when that fails.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static File getDirectory(final Context context, final String type, final boolean useExternalStorage) throws IOException {
        File out = null;
        if (useExternalStorage) {
            File[] dirs;
            if (ApiLevels.isAbove(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                dirs = context.getExternalFilesDirs(type);
            } else {
                dirs = ContextCompat.getExternalFilesDirs(context, type);
            }
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir != null) {
                        out = dir;
                        break;
                    }
                }
            }
        } else {
            out = new File(context.getFilesDir(), type);
            if (out.exists() && !out.isDirectory()) {
                if (!out.delete()) {
                    throw new IOException(String.format("file %s is not a directory and delete failed", type));
                }
            }
            // The MP4 and GIF makers may ask at once: a directory the other made counts.
            if (!out.mkdirs() && !out.isDirectory()) {
                throw new IOException(String.format("file %s mkdirs failed", type));
            }
        }

        return out;
    }

    /**
     * Joins parent and child with "/".
     *
     * @return parent + "/" + child, parent if child is blank, or child if parent is blank.
     */
    public static String buildFilePath(final String parent, final String child) {
        // Slashes are not trimmed: parent "a/" and child "b" give "a//b".
        String result = child;
        if (!Strings.isBlank(parent)) {
            if (Strings.isBlank(child)) {
                result = parent;
            } else {
                result = parent + "/" + child;
            }
        }

        return result;
    }

    public static boolean hasFreeStorage(File root) {
        // 30 MiB is 31,457,280 bytes.
        return hasFreeStorage(root, 30L * 1024L * 1024L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean hasFreeStorage(File root, long capacity) {
        if (root == null || capacity < 0L) {
            return false;
        }
        StatFs stat = new StatFs(root.getPath());
        long availableBytes;
        if (ApiLevels.isAtOrAbove(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            availableBytes = stat.getAvailableBytes();
        } else {
            availableBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }

        Timber.d("capacity required=%d, available=%d", capacity, availableBytes);

        return availableBytes > capacity;
    }
}

package com.drarevio.emotar.util;

import android.os.Environment;

/**
 * Facts about the device the app runs on.
 */
public final class Devices {

    private Devices() {
    }

    /**
     * Only mounted storage can be written; read-only, removed or shared storage cannot.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

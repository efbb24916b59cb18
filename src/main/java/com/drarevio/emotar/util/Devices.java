package com.drarevio.emotar.util;

import android.os.Environment;

public final class Devices {

    private Devices() {
    }

    /**
     * Only mounted external storage can be written; read-only or removed storage can't.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

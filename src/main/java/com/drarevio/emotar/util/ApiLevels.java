/*
 * Compares the device's SDK level with a given API level, either strictly or inclusively.
 */
package com.drarevio.emotar.util;

import android.os.Build;

public final class ApiLevels {

    private ApiLevels() {
    }

    public static boolean isAbove(int level) {
        return Build.VERSION.SDK_INT > level;
    }

    public static boolean isAtOrAbove(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}

package com.drarevio.emotar.service.models.transform;

import java.io.File;

import rx.functions.Func1;

/**
 * Passes the names that have no file in the directory yet, or every name when the install is
 * forced.
 */
public class NonExistentFileOnly implements Func1<String, Boolean> {
    private final String mDirPath;
    private final boolean mForceUpdate;

    public NonExistentFileOnly(String dirPath, boolean forceUpdate) {
        mDirPath = dirPath;
        mForceUpdate = forceUpdate;
    }

    @Override
    public Boolean call(String filename) {
        return mForceUpdate || !new File(mDirPath, filename).exists();
    }
}

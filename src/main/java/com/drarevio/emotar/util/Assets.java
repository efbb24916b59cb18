package com.drarevio.emotar.util;

import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public final class Assets {

    private Assets() {
    }

    /**
     * Copies the asset to the target file, replacing what is there. Its callers run inside Rx
     * operators, so a failure is thrown unchecked and reaches the subscriber's onError.
     */
    public static void copyFrom(AssetManager assetManager, String assetPath, File target) {
        try {
            InputStream in = assetManager.open(assetPath);
            // copyInputStreamToFile closes the stream.
            FileUtils.copyInputStreamToFile(in, target);
        } catch (IOException e) {
            throw new IllegalStateException(
                    String.format("copy asset %s to %s failed", assetPath, target), e);
        }
    }

    /**
     * The URI of a bundled asset, as image loaders read it: file:///android_asset/dir/file.
     */
    public static Uri generateAssetUri(String dir, String file) {
        return Uri.parse("file:///android_asset/" + Files.buildFilePath(dir, file));
    }
}

package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * A reconstructed face: its model file and the snapshot that History shows.
 */
@ParseClassName("Head")
public class Head extends DragonflyParseObject {
    private static final String KEY_SNAPSHOT = "snapshot";

    public static ParseQuery<Head> getQuery() {
        return ParseQuery.getQuery(Head.class);
    }

    public Uri getSnapShotFile() {
        return getUri(KEY_SNAPSHOT);
    }

    public void setSnapShotFile(Uri uri) {
        putUri(KEY_SNAPSHOT, uri);
    }
}

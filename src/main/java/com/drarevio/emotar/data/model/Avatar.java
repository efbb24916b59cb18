package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * A style: a head dressed in a body, with its snapshot and the animations made of it for sharing.
 */
@ParseClassName("Avatar")
public class Avatar extends DragonflyParseObject {
    // Queries match an avatar's head on this pointer's key.
    private static final String KEY_HEAD = "head";
    private static final String KEY_BODY = "body";
    private static final String KEY_SNAPSHOT = "snapshot";
    private static final String KEY_MP4 = "mp4";
    private static final String KEY_GIF = "gif";

    public static ParseQuery<Avatar> getQuery() {
        return ParseQuery.getQuery(Avatar.class);
    }

    public Head getHead() {
        return (Head) getParseObject(KEY_HEAD);
    }

    public Body getBody() {
        return (Body) getParseObject(KEY_BODY);
    }

    public Uri getSnapShotFile() {
        return getUri(KEY_SNAPSHOT);
    }

    public Uri getMP4() {
        return getUri(KEY_MP4);
    }

    public void setMP4(Uri uri) {
        putUri(KEY_MP4, uri);
    }

    public Uri getGif() {
        return getUri(KEY_GIF);
    }

    public void setGif(Uri uri) {
        putUri(KEY_GIF, uri);
    }
}

package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Base of the app's objects on Parse's local datastore. Each stands for a model file: its local
 * copy (the model URI) and, for objects from the server, the static link it is downloaded from.
 * Parse stores no Uri, so Uris are kept as strings.
 */
public abstract class DragonflyParseObject extends ParseObject {
    private static final String KEY_MODEL_URI = "model_uri";
    private static final String KEY_MODEL_LINK = "model_link";
    private static final String KEY_DEFAULT = "is_default";
    private static final String KEY_UPDATE_TIME = "update_time";

    /**
     * Finds the object of the class whose model file is at the URI in the local datastore, or null
     * when there is none.
     */
    public static <T extends ParseObject> T findLocalByModelUri(Class<T> clazz, Uri modelUri) {
        try {
            List<T> found = ParseQuery.getQuery(clazz)
                    .fromLocalDatastore()
                    .whereEqualTo(KEY_MODEL_URI, modelUri.toString())
                    .find();
            return found.isEmpty() ? null : found.get(0);
        } catch (ParseException e) {
            // The callers run inside Rx operators, which hand unchecked errors to the subscriber.
            throw new IllegalStateException(e);
        }
    }

    public String getRawModelLink() {
        return getString(KEY_MODEL_LINK);
    }

    /**
     * Objects that come from the server keep the server's id as their object id.
     */
    public String getRemoteObjectId() {
        return getObjectId();
    }

    public Uri getModelUri() {
        return getUri(KEY_MODEL_URI);
    }

    public void setModelUri(Uri uri) {
        putUri(KEY_MODEL_URI, uri);
    }

    /**
     * Marks the objects installed from the app's bundled models.
     */
    public void setDefault(boolean isDefault) {
        put(KEY_DEFAULT, isDefault);
    }

    /**
     * The lists sort on this time, newest first.
     */
    public void setUpdateTime(long time) {
        put(KEY_UPDATE_TIME, time);
    }

    protected Uri getUri(String key) {
        String value = getString(key);
        return value == null ? null : Uri.parse(value);
    }

    protected void putUri(String key, Uri uri) {
        put(key, uri.toString());
    }
}

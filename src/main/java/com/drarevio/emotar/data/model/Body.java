package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;

import org.apache.commons.io.FilenameUtils;

/**
 * A body model (the 2D material around the head) of a design collection.
 */
@ParseClassName("Body")
public class Body extends DragonflyParseObject {
    private static final String KEY_COLLECTION = "collection";

    public static Body createFromLocalUri(Uri modelUri, DesignCollection designCollection) {
        Body body = new Body();
        body.setModelUri(modelUri);
        body.put(KEY_COLLECTION, designCollection);
        return body;
    }

    /**
     * The name the body is known by in share events: its model file's name without extension.
     */
    public String getRepresentName() {
        return FilenameUtils.getBaseName(getModelUri().getPath());
    }
}

package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;

/**
 * A collection of bodies of one design.
 */
@ParseClassName("DesignCollection")
public class DesignCollection extends DragonflyParseObject {
    public static DesignCollection createFromLocalUri(Uri modelUri) {
        DesignCollection collection = new DesignCollection();
        collection.setModelUri(modelUri);
        return collection;
    }
}

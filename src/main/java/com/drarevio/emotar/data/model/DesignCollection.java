package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;

import org.apache.commons.io.FilenameUtils;

/**
 * A collection of bodies of one design. Its bundled bodies sit in the assets folder named after
 * the collection's file, e.g. the bodies of "basic.collection" in "basic/".
 */
@ParseClassName("DesignCollection")
public class DesignCollection extends DragonflyParseObject {
    public static DesignCollection createFromLocalUri(Uri modelUri) {
        DesignCollection collection = new DesignCollection();
        collection.setModelUri(modelUri);
        return collection;
    }

    public String getStyleFolder() {
        return FilenameUtils.getBaseName(getModelUri().getPath());
    }
}

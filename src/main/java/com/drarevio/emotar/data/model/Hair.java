/*
 * Hair objects stand for hair model files; the factory sets only the model Uri and leaves every
 * other field unset.
 */
package com.drarevio.emotar.data.model;

import android.net.Uri;

import com.parse.ParseClassName;

/**
 * A hair style model.
 */
@ParseClassName("Hair")
public class Hair extends DragonflyParseObject {
    public static Hair createFromLocalUri(Uri modelUri) {
        Hair hair = new Hair();
        hair.setModelUri(modelUri);
        return hair;
    }
}

package com.drarevio.emotar.service.models.transform;

import org.apache.commons.io.FilenameUtils;

import rx.functions.Func1;

/**
 * Passes the names of hair files, which end in ".hair".
 */
public class HairModelOnly implements Func1<String, Boolean> {
    @Override
    public Boolean call(String filename) {
        return FilenameUtils.isExtension(filename, "hair");
    }
}

package com.drarevio.emotar.service.models.transform;

import org.apache.commons.io.FilenameUtils;

import rx.functions.Func1;

/**
 * Passes the names of body files, which end in ".body".
 */
public class BodyModelOnly implements Func1<String, Boolean> {
    @Override
    public Boolean call(String filename) {
        return FilenameUtils.isExtension(filename, "body");
    }
}

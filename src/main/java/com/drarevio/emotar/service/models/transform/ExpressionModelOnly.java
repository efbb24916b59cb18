package com.drarevio.emotar.service.models.transform;

import org.apache.commons.io.FilenameUtils;

import rx.functions.Func1;

/**
 * Passes the names of expression files, which end in ".expression".
 */
public class ExpressionModelOnly implements Func1<String, Boolean> {
    @Override
    public Boolean call(String filename) {
        return FilenameUtils.isExtension(filename, "expression");
    }
}

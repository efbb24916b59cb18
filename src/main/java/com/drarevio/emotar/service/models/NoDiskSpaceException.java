package com.drarevio.emotar.service.models;

import java.io.IOException;

/**
 * No storage the models could be installed on has the free space they need.
 */
public class NoDiskSpaceException extends IOException {
    public NoDiskSpaceException(String message) {
        super(message);
    }
}

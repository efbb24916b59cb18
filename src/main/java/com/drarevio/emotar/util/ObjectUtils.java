/*
 * Gives an object's runtime class typed by its static type, with no cast at the caller.
 */
package com.drarevio.emotar.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> getClass(T object) {
        return (Class<? extends T>) object.getClass();
    }
}

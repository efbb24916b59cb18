package com.drarevio.emotar.ui.screen;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the object id that a screen was opened with.
 */
@Qualifier @Retention(RUNTIME)
public @interface ObjectId {
}

package com.drarevio.emotar.ui.core;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the objects that live as long as the main activity's scope: its Flow and its owners.
 */
@Qualifier @Retention(RUNTIME)
public @interface MainScope {
}

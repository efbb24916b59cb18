package com.drarevio.emotar.ui;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the setting that holds the object id of the head imported from History, which home
 * shows.
 */
@Qualifier @Retention(RUNTIME)
public @interface HomeImportHead {
}

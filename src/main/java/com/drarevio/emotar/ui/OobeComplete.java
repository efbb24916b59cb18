package com.drarevio.emotar.ui;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the setting that records that the first-run flow has been completed.
 */
@Qualifier @Retention(RUNTIME)
public @interface OobeComplete {
}

package com.drarevio.emotar.service.models;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the setting that records whether the bundled models were installed.
 */
@Qualifier @Retention(RUNTIME)
public @interface ModelsInstalled {
}

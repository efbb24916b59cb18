package com.drarevio.emotar.service.models;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the setting that records whether models are installed on external storage. It stays
 * unset until the first install has chosen.
 */
@Qualifier @Retention(RUNTIME)
public @interface UseExternalStorage {
}

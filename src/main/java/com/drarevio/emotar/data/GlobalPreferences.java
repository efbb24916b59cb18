package com.drarevio.emotar.data;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the app's one SharedPreferences file, which every local setting is kept in.
 */
@Qualifier @Retention(RUNTIME)
public @interface GlobalPreferences {
}

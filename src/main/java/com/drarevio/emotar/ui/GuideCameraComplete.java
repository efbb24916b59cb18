package com.drarevio.emotar.ui;

import java.lang.annotation.Retention;

import javax.inject.Qualifier;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Marks the setting that records that the camera guide has been dismissed for good.
 */
@Qualifier @Retention(RUNTIME)
public @interface GuideCameraComplete {
}

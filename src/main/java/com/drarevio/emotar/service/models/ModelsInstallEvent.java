package com.drarevio.emotar.service.models;

/**
 * The result of a models install, posted sticky so that a screen that comes later still sees it.
 */
public class ModelsInstallEvent {
    /**
     * Why the install failed; null when it succeeded.
     */
    public final Throwable error;

    private final boolean mInstalled;

    public ModelsInstallEvent(boolean installed, Throwable error) {
        mInstalled = installed;
        this.error = error;
    }

    public boolean isInstalled() {
        return mInstalled;
    }
}

package com.drarevio.emotar.ui.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.drarevio.emotar.data.GlobalPreferences;
import com.drarevio.emotar.service.ServiceModule;
import com.drarevio.emotar.service.models.ModelsInstallService;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The root of the app's object graph.
 */
public class Main {
    /**
     * Gives what the app's objects take that no @Inject constructor gives.
     */
    @dagger.Module(
            includes = ServiceModule.class,
            injects = ModelsInstallService.class,
            library = true
    )
    public static class Module {
        private final Application mApp;

        public Module(Application app) {
            mApp = app;
        }

        @Provides @Singleton
        Application provideApplication() {
            return mApp;
        }

        @Provides @Singleton
        AssetManager provideAssetManager() {
            return mApp.getAssets();
        }

        @Provides @Singleton @GlobalPreferences
        SharedPreferences provideGlobalPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(mApp);
        }
    }
}

/*
 * Supplies two singleton boolean settings, models-installed and use-external-storage. Each setting
 * is stored under its own key in the single GlobalPreferences SharedPreferences. Another module
 * must provide those preferences, because this module is declared incomplete.
 */
package com.drarevio.emotar.service;

import android.content.SharedPreferences;

import com.drarevio.emotar.data.GlobalPreferences;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.service.models.ModelsInstalled;
import com.drarevio.emotar.service.models.UseExternalStorage;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(
        library = true,
        complete = false
)
public class ServiceModule {
    @Provides @Singleton @ModelsInstalled
    BooleanLocalSetting provideModelsInstalled(@GlobalPreferences SharedPreferences pref) {
        return new BooleanLocalSetting(pref, "models_installed");
    }

    @Provides @Singleton @UseExternalStorage
    BooleanLocalSetting provideUseExternalStorage(@GlobalPreferences SharedPreferences pref) {
        return new BooleanLocalSetting(pref, "use_external_storage");
    }
}

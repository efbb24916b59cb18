/*
 * Main is the root blueprint: EmotarApplication builds the root object graph and the root Mortar
 * scope from its module and its name, and MainActivity extends that graph with each screen's
 * module. Module supplies the app-wide objects: the application, the assets, the default
 * SharedPreferences and the settings kept in it, the face engine, the event bus, the image loader,
 * the tracker, and the flow with its owners. Singletons live as long as the root graph, while
 * LayoutInflater and WindowManager are provided again on every request.
 */
package com.drarevio.emotar.ui.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.drarevio.emotar.data.GlobalPreferences;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.prefs.StringLocalSetting;
import com.drarevio.emotar.service.ServiceModule;
import com.drarevio.emotar.service.models.ModelsInstallService;
import com.drarevio.emotar.ui.GuideCameraComplete;
import com.drarevio.emotar.ui.HomeImportHead;
import com.drarevio.emotar.ui.MainActivity;
import com.drarevio.emotar.ui.OobeComplete;
import com.drarevio.emotar.ui.android.ActivityLifecycleOwner;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnActivityResultOwner;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.misc.SoundManager;
import com.drarevio.emotar.ui.screen.SplashScreen;
import com.drarevio.emotar.util.ObjectUtils;
import com.google.android.gms.analytics.Tracker;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.squareup.picasso.Picasso;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import flow.Backstack;
import flow.Flow;

import javax.inject.Singleton;

import mortar.Blueprint;

/**
 * The root of the app's object graph. Every screen module adds to Main.Module.
 */
public class Main implements Blueprint {
    private final Application mApp;

    public Main(Application app) {
        mApp = app;
    }

    @Override
    public String getMortarScopeName() {
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        return new Module(mApp);
    }

    /**
     * library = true allows providers that no listed entry uses directly, since screen modules
     * added later consume them.
     */
    @dagger.Module(
            includes = ServiceModule.class,
            // SoundManager is an entry here so that the root graph, not a screen's, holds it.
            injects = {MainActivity.class, ModelsInstallService.class, SoundManager.class},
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

        // Every setting below keeps its key in this one default preferences file, so the keys must
        // stay distinct.
        @Provides @Singleton @GlobalPreferences
        SharedPreferences provideGlobalPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(mApp);
        }

        @Provides @Singleton @OobeComplete
        BooleanLocalSetting provideOobeComplete(@GlobalPreferences SharedPreferences pref) {
            // The key string is what is stored on the device, so renaming it loses the saved
            // value.
            return new BooleanLocalSetting(pref, "oobe_complete");
        }

        @Provides @Singleton @GuideCameraComplete
        BooleanLocalSetting provideGuideCameraComplete(@GlobalPreferences SharedPreferences pref) {
            return new BooleanLocalSetting(pref, "guide_camera_complete");
        }

        @Provides @Singleton @HomeImportHead
        StringLocalSetting provideHomeImportHead(@GlobalPreferences SharedPreferences pref) {
            return new StringLocalSetting(pref, "home_import_head");
        }

        @Provides @Singleton
        FaceReconstruction provideFaceReconstruction(AssetManager assets) {
            FaceReconstruction faceReconstruction = new FaceReconstruction();
            // The engine keeps its working files in the app's private data directory.
            faceReconstruction.setAssetManager(assets, mApp.getFilesDir().getAbsolutePath() + "/");
            return faceReconstruction;
        }

        @Provides @Singleton
        EventBus provideEventBus() {
            // This is the default bus that ModelsInstallService posts its sticky event to, so both
            // sides see the same events.
            return EventBus.getDefault();
        }

        @Provides @Singleton
        Picasso providePicasso() {
            return new Picasso.Builder(mApp).build();
        }

        @Provides
        LayoutInflater provideLayoutInflater() {
            // Built from the application context, not from an activity's.
            return LayoutInflater.from(mApp);
        }

        @Provides
        WindowManager provideWindowManager() {
            return (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        }

        @Provides @Singleton
        Tracker provideTracker() {
            return new Tracker();
        }

        /**
         * The flow outlives any one activity, so it shows each screen through the current one.
         * Without an activity the change is only kept; the next activity shows the current screen.
         */
        @Provides @Singleton @MainScope
        Flow provideFlow(final ActivityOwner activityOwner) {
            // Each new process starts with a backstack that holds only the SplashScreen.
            return new Flow(Backstack.single(new SplashScreen()), new Flow.Listener() {
                @Override
                public void go(Backstack nextBackstack, Flow.Direction direction, Flow.Callback callback) {
                    // The current activity must implement Flow.Listener, as MainActivity does.
                    Flow.Listener activity = (Flow.Listener) activityOwner.getActivity();
                    if (activity != null) {
                        activity.go(nextBackstack, direction, callback);
                    } else {
                        // Completing the callback keeps the flow from waiting on a change that no
                        // view can show.
                        callback.onComplete();
                    }
                }
            });
        }

        @Provides @Singleton @MainScope
        OnBackPressedOwner provideOnBackPressedOwner() {
            // Each owner qualified as MainScope is a single instance: MainActivity forwards its
            // calls to it and screens register with it.
            return new OnBackPressedOwner();
        }

        @Provides @Singleton @MainScope
        OnActivityResultOwner provideOnActivityResultOwner() {
            return new OnActivityResultOwner();
        }

        @Provides @Singleton @MainScope
        ActivityLifecycleOwner provideActivityLifecycleOwner() {
            return new ActivityLifecycleOwner();
        }
    }
}

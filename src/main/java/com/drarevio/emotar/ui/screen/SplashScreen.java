/*
 * Shows the splash screen and decides where the app goes next. If the first-run setting is false,
 * Presenter replaces the screen with OobeScreen. Otherwise it plays a sound and waits for a
 * ModelsInstallEvent from the EventBus, which is either already posted as a sticky event or
 * arrives later on the main thread. Once models are installed, expression files are read on an IO
 * thread and fed to FaceReconstruction, and then the sound stops and HomeScreen replaces the
 * splash. Failures end in an error dialog on SplashView, and leaving the scope unregisters from
 * the bus and stops the sound.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.OneshotObserver;
import com.drarevio.emotar.service.models.ModelLoader;
import com.drarevio.emotar.service.models.ModelsInstallEvent;
import com.drarevio.emotar.service.models.ModelsInstallService;
import com.drarevio.emotar.service.models.NoDiskSpaceException;
import com.drarevio.emotar.ui.OobeComplete;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.android.OnActivityResultOwner;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.misc.SoundManager;
import com.drarevio.emotar.ui.view.SplashView;
import com.drarevio.emotar.util.ObjectUtils;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.squareup.phrase.Phrase;

import de.greenrobot.event.EventBus;

import flow.Flow;
import flow.Layout;

import hugo.weaving.DebugLog;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;
import mortar.MortarScope;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

@Layout(R.layout.splash_screen)
public class SplashScreen extends ParcelableScreen implements Blueprint {
    /**
     * Parcelable requires this static CREATOR so the screen can be rebuilt from a Parcel; the
     * screen carries no arguments.
     */
    public static final Parcelable.Creator<SplashScreen> CREATOR = zeroArgsScreenCreator(SplashScreen.class);

    @Override
    public String getMortarScopeName() {
        // Uses the class name, so every SplashScreen instance maps to the same Mortar scope name.
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        return new Module();
    }

    /**
     * complete = false lets this module rely on bindings supplied through Main.Module instead of
     * providing them all itself.
     */
    @dagger.Module(
            addsTo = Main.Module.class,
            injects = SplashView.class,
            complete = false
    )
    static class Module {
    }

    /**
     * One instance per object graph, so every injection of Presenter within that graph receives
     * the same object.
     */
    @Singleton
    public static class Presenter extends BasePresenter<SplashView> {
        private final ActivityOwner mActivityOwner;
        private final EventBus mBus;
        private final Flow mFlow;
        private final ModelLoader mModelLoader;
        private final FaceReconstruction mFaceReconstruction;
        private final BooleanLocalSetting mOobeComplete;
        private final SoundManager mSoundManager;

        @Inject
        public Presenter(
                ActivityOwner activityOwner,
                EventBus bus,
                @MainScope Flow flow,
                @MainScope OnActivityResultOwner onActivityResultOwner,
                ModelLoader modelLoader,
                FaceReconstruction faceReconstruction,
                @OobeComplete BooleanLocalSetting oobeComplete,
                SoundManager soundManager) {
            mActivityOwner = activityOwner;
            mBus = bus;
            mFlow = flow;
            mModelLoader = modelLoader;
            mFaceReconstruction = faceReconstruction;
            mOobeComplete = oobeComplete;
            mSoundManager = soundManager;
        }

        @Override
        protected void onEnterScope(MortarScope mortarScope) {
            super.onEnterScope(mortarScope);
        }

        @Override
        protected void onLoadSafely(Bundle savedInstanceState) {
            // The first-run flow comes first; models are not checked at all while the setting is
            // still false.
            if (mOobeComplete.isFalse()) {
                mFlow.replaceTo(new OobeScreen());
            } else {
                waitForModelInstalled();

                // The sound stops just before home opens, or when the user leaves the splash.
                mSoundManager.play(R.raw.sound_emotar, true);
            }
        }

        @Override
        protected void onExitScope() {
            mBus.unregister(this);
            mSoundManager.stop();
            super.onExitScope();
        }

        /**
         * Handles the three states of the sticky install event. With no event yet, it registers
         * and waits for onEventMainThread. With a successful event, it loads at once. With a
         * failed event, it registers first and then forces a new install through
         * ModelsInstallService, so the resulting event is not missed. That path needs a live
         * Activity, and without one an error dialog is shown instead.
         */
        private void waitForModelInstalled() {
            ModelsInstallEvent event = mBus.getStickyEvent(ModelsInstallEvent.class);
            if (event == null) {
                // The isRegistered check avoids registering the same subscriber twice when this
                // runs again on a later load.
                if (!mBus.isRegistered(this)) {
                    mBus.register(this);
                }
            } else {
                if (event.isInstalled()) {
                    loadExpressionsToFaceEngine();
                } else {
                    Activity activity = mActivityOwner.getActivity();
                    if (activity == null) {
                        showErrorMessage(new IllegalStateException("activity is null"));
                    } else {
                        if (!mBus.isRegistered(this)) {
                            mBus.register(this);
                        }
                        ModelsInstallService.forceUpdate(activity);
                    }
                }
            }
        }

        /**
         * Async.fromCallable runs the loading on the IO scheduler, and toBlocking holds that
         * worker until every Uri from loadExpressionsFromFiles has been passed to
         * FaceReconstruction. The result is observed on the main thread. Success stops the sound
         * and opens HomeScreen, while an exception thrown during loading shows the error dialog.
         */
        private void loadExpressionsToFaceEngine() {
            Async.fromCallable(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    mModelLoader.loadExpressionsFromFiles()
                            .toBlocking()
                            .forEach(new Action1<Uri>() {
                                @Override
                                public void call(final Uri uri) {
                                    Timber.d("add expression %s", uri);
                                    mFaceReconstruction.loadExpressionFile(uri);
                                }
                            });
                    // The returned value is ignored by onNext; only the fact that every file was
                    // loaded matters.
                    return null;
                }
            }, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OneshotObserver<Object>() {
                        @Override public void onError(final Throwable e) {
                            showErrorMessage(e);
                        }

                        @Override public void onNext(Object ignored) {
                            mSoundManager.stop();
                            goToHome();
                        }
                    });
        }

        @DebugLog
        private void showErrorMessage(Throwable e) {
            // The error is logged in every case, even when no dialog can be shown.
            Timber.e(e, "dragonfly is unavailable due to errors");
            String message;
            String buttonText;

            // With no attached view or no resources, the log line is the only output.
            SplashView view = getView();
            if (view != null) {
                Resources res = view.getResources();
                if (res != null) {
                    // A disk-space failure fills in the required megabytes and the app name and
                    // offers an OK button. Any other failure uses the initialize_app_error text
                    // with a button labelled from leave_app.
                    if (e instanceof NoDiskSpaceException) {
                        message = Phrase.from(res, R.string.no_space)
                                .put("space", res.getInteger(R.integer.minimum_disk_require_mb))
                                .put("app_name", res.getString(R.string.application_name))
                                .format().toString();
                        buttonText = res.getString(android.R.string.ok);
                    } else {
                        message = Phrase.from(res, R.string.initialize_app_error)
                                .put("app_name", res.getString(R.string.application_name))
                                .format().toString();
                        buttonText = Phrase.from(res, R.string.leave_app)
                                .put("app_name", res.getString(R.string.application_name))
                                .format().toString();
                    }
                    view.showInitErrorDialog(message, buttonText);
                }
            }
        }

        @DebugLog
        private void goToHome() {
            mFlow.replaceTo(new HomeScreen(null));
        }

        /**
         * EventBus calls this on the main thread for each ModelsInstallEvent posted while
         * registered. A failed install carries its cause in event.error.
         */
        public void onEventMainThread(ModelsInstallEvent event) {
            if (event.isInstalled()) {
                loadExpressionsToFaceEngine();
            } else {
                // A failed event's error goes straight to the dialog; no new install is started
                // from here.
                showErrorMessage(event.error);
            }
        }
    }
}

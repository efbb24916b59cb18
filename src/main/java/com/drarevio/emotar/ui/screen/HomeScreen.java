/*
 * Picks one head, loads its face model into the shared face engine off the main thread, and queues
 * the face and hair render resources to the view's renderer. The head is chosen from a one-shot
 * imported-head setting first, then the screen's avatar id, then the newest stored head. The
 * avatar id is parcelled, provided under @ObjectId, and decides whether Share is enabled.
 */
package com.drarevio.emotar.ui.screen;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Bundle;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.data.prefs.StringLocalSetting;
import com.drarevio.emotar.data.rx.OneshotObserver;
import com.drarevio.emotar.ui.HomeImportHead;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.core.MainScope;
import com.drarevio.emotar.ui.renderer.RenderResources;
import com.drarevio.emotar.ui.view.HomeView;
import com.drarevio.emotar.ui.view.RendererView;
import com.drarevio.emotar.util.ObjectUtils;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.Provides;

import flow.Flow;
import flow.Layout;

import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import mortar.Blueprint;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

/**
 * Shows the head that History imported or, without one, the avatar with the given id, else the
 * newest head, in a renderer that the user can turn.
 */
@Layout(R.layout.home_screen)
public class HomeScreen extends ParcelableScreen implements Blueprint {
    public static final Parcelable.Creator<HomeScreen> CREATOR = new ScreenCreator<HomeScreen>() {
        @Override
        protected HomeScreen doCreateFromParcel(Parcel in) {
            // readString gives back the null that writeString stored when the screen was opened
            // without an avatar id.
            return new HomeScreen(in.readString());
        }

        @Override
        public HomeScreen[] newArray(int size) {
            return new HomeScreen[size];
        }
    };

    /**
     * Null when no avatar was chosen; findHead and the Share state both treat null as no avatar.
     */
    private final String mObjectId;

    public HomeScreen(String objectId) {
        mObjectId = objectId;
    }

    @Override
    protected void doWriteToParcel(Parcel out, int flags) {
        out.writeString(mObjectId);
    }

    @Override
    public String getMortarScopeName() {
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        return new Module(mObjectId);
    }

    @dagger.Module(
            injects = {HomeView.class, RendererView.class},
            addsTo = Main.Module.class,
            complete = false
    )
    static class Module {
        private final String mObjectId;

        Module(String objectId) {
            mObjectId = objectId;
        }

        @Provides @Singleton @ObjectId
        String provideObjectId() {
            return mObjectId;
        }
    }

    @Singleton
    public static class Presenter extends BasePresenter<HomeView> {
        private final Flow mFlow;
        private final FaceReconstruction mFaceReconstruction;
        private final String mObjectId;
        private final StringLocalSetting mImportHeadObjectId;

        @Inject
        public Presenter(@MainScope Flow flow, FaceReconstruction faceReconstruction,
                         @ObjectId String objectId,
                         @HomeImportHead StringLocalSetting importHeadObjectId) {
            mFlow = flow;
            mFaceReconstruction = faceReconstruction;
            mObjectId = objectId;
            mImportHeadObjectId = importHeadObjectId;
        }

        @Override
        protected void onLoadSafely(Bundle savedInstanceState) {
            getView().getRendererView().setEnableTouchMode(true);
            // Share renders the head the engine holds, so it is offered only for the style's own.
            getView().setShareEnabled(mObjectId != null && mImportHeadObjectId.get() == null);
            // The lookup and model load run on an io scheduler, and the result is observed on the
            // main thread. The import setting was read for the Share state just above, before
            // findHead clears it in the background.
            Async.fromCallable(new Callable<RenderResources>() {
                @Override
                public RenderResources call() throws Exception {
                    Head head = findHead();
                    if (head == null) {
                        // With no stored head at all, the callable gives null instead of failing.
                        return null;
                    }
                    // Must come before the two ModelResources calls, which are handed the engine
                    // once this head's model is in it.
                    mFaceReconstruction.loadCustomizedFaceModel(head.getModelUri());
                    return new RenderResources(
                            RenderResources.ModelResources.updateFace(mFaceReconstruction),
                            RenderResources.ModelResources.updateHair(mFaceReconstruction),
                            null);
                }
            }, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new OneshotObserver<RenderResources>() {
                        @Override
                        public void onError(Throwable e) {
                            // Exceptions from findHead or the model load end here and are only
                            // logged, and nothing is queued to the renderer.
                            Timber.w(e, "no head to show");
                        }

                        @Override
                        public void onNext(RenderResources resources) {
                            // The view may have been dropped while the background work ran, so it
                            // is fetched again and checked for null.
                            HomeView view = getView();
                            if (view != null) {
                                view.getRendererView().enqueueRenderEvent(resources);
                            }
                        }
                    });
        }

        public void goToHistory() {
            mFlow.goTo(new HistoryScreen());
        }

        public void goToShare() {
            // Passes the same avatar id on; Share is enabled only when that id is non-null and no
            // imported head was pending.
            mFlow.goTo(new ShareScreen(mObjectId));
        }

        public void goToAbout() {
            mFlow.goTo(new AboutScreen());
        }

        /**
         * The imported head is shown once: the setting is cleared when it is read.
         */
        private Head findHead() throws Exception {
            // With an import id set and an avatar id given, the imported head wins this load. The
            // setting is then cleared, so the next load shows the avatar's head.
            String importId = mImportHeadObjectId.get();
            if (importId != null) {
                mImportHeadObjectId.set(null);
                return Head.getQuery().fromLocalDatastore().get(importId);
            }
            if (mObjectId != null) {
                // The avatar only points at its head, and fetchFromLocalDatastore loads the head's
                // data before getModelUri is read.
                Avatar avatar = Avatar.getQuery().fromLocalDatastore().get(mObjectId);
                Head head = avatar.getHead();
                head.fetchFromLocalDatastore();
                return head;
            }
            // Descending update_time with a limit of one yields at most the latest head, and an
            // empty datastore gives null.
            List<Head> heads = Head.getQuery().fromLocalDatastore()
                    .orderByDescending("update_time").setLimit(1).find();
            return heads.isEmpty() ? null : heads.get(0);
        }
    }
}

/*
 * Builds the share screen for one avatar, chosen by an object id, and prepares its MP4 and GIF
 * animations. The presenter starts two tasks together: one renders the face and hair models and
 * collects rendered bitmaps from a BitmapStore, the other loads the Avatar from the local
 * datastore. Their results are zipped once into a published AnimationData stream, and two
 * animation makers subscribe to it before it is connected. When both makers deliver a Uri, the
 * files are stored and mIsReady is set. createVideoWithCouplets polls that flag and then renders
 * again to build one extra animation with a couplets bitmap.
 */
package com.drarevio.emotar.ui.screen;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.rx.OneshotObserver;
import com.drarevio.emotar.ui.android.OnBackPressedCallbackListener;
import com.drarevio.emotar.ui.android.OnBackPressedOwner;
import com.drarevio.emotar.ui.core.Main;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.FaceProgressView;
import com.drarevio.emotar.ui.misc.ShareDialogView;
import com.drarevio.emotar.ui.renderer.RenderResources;
import com.drarevio.emotar.ui.view.RendererView;
import com.drarevio.emotar.ui.view.ShareView;
import com.drarevio.emotar.util.Animations;
import com.drarevio.emotar.util.BitmapStore;
import com.drarevio.emotar.util.Bitmaps;
import com.drarevio.emotar.util.ObjectUtils;
import com.htc.studio.facereconstruction.FaceReconstruction;

import dagger.Provides;

import flow.Flow;
import flow.HasParent;
import flow.Layout;

import hugo.weaving.DebugLog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Singleton;

import mortar.Blueprint;
import mortar.MortarScope;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

@Layout(com.drarevio.emotar.R.layout.share_screen)
public class ShareScreen extends ParcelableScreen implements HasParent<HomeScreen>, Blueprint {

    /**
     * Rebuilds the screen from a parcel by reading exactly the one string that doWriteToParcel
     * writes, so the two must change together.
     */
    public static final Parcelable.Creator<ShareScreen> CREATOR = new ScreenCreator<ShareScreen>() {
        @Override
        protected ShareScreen doCreateFromParcel(Parcel in) {
            // A null id round-trips as null, because Parcel.writeString and readString both carry
            // null values.
            return new ShareScreen(in.readString());
        }

        @Override
        public ShareScreen[] newArray(int size) {
            return new ShareScreen[size];
        }
    };

    private final String mObjectId;

    @Override
    protected void doWriteToParcel(Parcel out, int flags) {
        out.writeString(mObjectId);
    }

    public ShareScreen(String objectId) {
        mObjectId = objectId;
    }

    @Override
    public String getMortarScopeName() {
        return ObjectUtils.getClass(this).getName();
    }

    @Override
    public Object getDaggerModule() {
        // Each call returns a new module holding the same id, so every graph built for this screen
        // provides that id.
        return new Module(mObjectId);
    }

    @Override
    public HomeScreen getParent() {
        // Up navigation from here always targets a HomeScreen built with a null argument, whatever
        // avatar was being shared.
        return new HomeScreen(null);
    }

    /**
     * Only these four views can be injected from this graph, and other bindings come from
     * Main.Module. complete = false stops Dagger from demanding at compile time that every
     * dependency be bound here.
     */
    @dagger.Module(
        injects = {ShareView.class, RendererView.class, FaceProgressView.class, ShareDialogView.class},
        addsTo = Main.Module.class,
        complete = false
    )
    static class Module {
        private final String mObjectId;

        Module(String objectId) {
            mObjectId = objectId;
        }

        // Scoped as a singleton in this screen's graph, so all four injected views get the same id
        // string.
        @Provides @Singleton @ObjectId
        String provideObjectId() {
            return mObjectId;
        }
    }

    /**
     * Shared presenter for the share view. It runs the animation pipeline when the view loads,
     * handles back presses, and exposes observables for snapshots and couplet videos.
     */
    public abstract static class BaseSharePresenter extends BasePresenter<ShareView>
            implements OnBackPressedCallbackListener {
        /**
         * Slot 0 holds the MP4 file and slot 1 the GIF. Both are written only in the zip callback,
         * just before mIsReady is set to true.
         */
        protected final File[] mFiles = new File[2];

        private final Application mApp;
        private final Flow mFlow;
        private final String mObjectId;
        private final FaceReconstruction mFaceReconstruction;
        private final OnBackPressedOwner mOnBackPressedOwner;
        private final RendererPresenter mRendererPresenter;
        private final BitmapStore mBitmapStore;
        /**
         * Only set to true in this code, and only after both mFiles slots are filled, so a reader
         * that sees true also sees both files.
         */
        protected final AtomicBoolean mIsReady = new AtomicBoolean();

        /**
         * Holds the connection of the published aggregate stream. It stays null until onLoadSafely
         * connects, which is why goUp checks it for null.
         */
        private Subscription mSubscription;

        public BaseSharePresenter(Application app, Flow flow, OnBackPressedOwner onBackPressedOwner,
                                  FaceReconstruction faceReconstruction, String objectId,
                                  RendererPresenter rendererPresenter, BitmapStore bitmapStore) {
            mApp = app;
            mFlow = flow;
            mOnBackPressedOwner = onBackPressedOwner;
            mFaceReconstruction = faceReconstruction;
            mObjectId = objectId;
            mRendererPresenter = rendererPresenter;
            mBitmapStore = bitmapStore;
        }

        /**
         * Back handling is tied to the scope lifetime: the presenter registers on entry and
         * unregisters on exit, so it is not called after the scope is gone.
         */
        @Override protected void onEnterScope(MortarScope scope) {
            super.onEnterScope(scope);
            mOnBackPressedOwner.register(this);
        }

        @Override protected void onExitScope() {
            super.onExitScope();
            mOnBackPressedOwner.unregister(this);
        }

        /**
         * Nothing runs until connect at the end. Both makers subscribe first, so they share the
         * single AnimationData item instead of starting separate renders and queries.
         */
        @Override
        protected void onLoadSafely(Bundle savedInstanceState) {
            final ShareView shareView = getView();
            final RendererView rView = shareView.getRendererView();
            // Without a renderer view the pipeline never starts, mIsReady stays false, and
            // createVideoWithCouplets filters every tick until its 90 second timeout fires.
            if (rView == null) return;

            // Render and bitmap fetch share this one new thread, so they run apart from the io
            // threads used for the datastore query and encoding.
            final Scheduler scheduler = Schedulers.newThread();

            // Long running render stuff, on a new thread.
            Observable<Bitmap[]> fetching = fetch(scheduler, render(rView, scheduler));
            // Concurrently, load the avatar from the local datastore.
            Observable<Avatar> querying = query(Schedulers.io());

            // Roll up both the query and the render into an object that contains everything we can
            // render to an animation.
            final ConnectableObservable<AnimationData> aggregating = aggregate(fetching, querying);

            // Work with the aggregated data, creating the MP4 and GIF.
            final Observable<Uri> mp4Maker = createAnimation(aggregating, Animations.AnimationType.MP4, false,
                    Schedulers.io());
            // This second subscriber to the same connectable stream lets the GIF reuse the bitmaps
            // and avatar already gathered for the MP4.
            final Observable<Uri> gifMaker = createAnimation(aggregating, Animations.AnimationType.GIF, false,
                    Schedulers.io());

            // Finally, when both are done, merge the two results into the file array.
            // zip fires only when both the MP4 and GIF Uris exist; an error in either skips it and
            // goes to onError.
            Observable.zip(mp4Maker, gifMaker, new Func2<Uri, Uri, Void>() {
                        @Override
                        public Void call(Uri mp4Uri, Uri gifUri) {
                            // Uri.getPath gives the file system path, which matches Uris built
                            // with Uri.fromFile in createAnimation.
                            mFiles[0] = new File(mp4Uri.getPath());
                            mFiles[1] = new File(gifUri.getPath());
                            mIsReady.set(true);
                            return null;
                        }
                    }).finallyDo(new Action0() {
                        @Override
                        public void call() {
                            // Make sure we are guaranteed to make it to the finished state.
                            // If the first attempt fails, the bitmap store would still hold its buffer,
                            // which would make the next attempt at creating animations fail.
                            Animations.AnimationCreatingProgress.FINISHED.publish();
                            // Runs after completion and after error alike, so the store is emptied
                            // and the upstream connection cancelled on both paths.
                            mBitmapStore.clear();
                            mSubscription.unsubscribe();
                        }
                    }).subscribe(new OneshotObserver<Void>() {
                        // The error is only logged. mFiles stays empty and mIsReady stays false,
                        // so couplet videos never start from this load.
                        @Override public void onError(Throwable throwable) {
                            Timber.d(throwable, "Failed to create animation.");

                        }

                        @Override public void onNext(Void aVoid) {
                            Timber.d("Ready to share.");
                        }
                    });
            // Connected once both makers listen, so the aggregated item reaches them; the
            // subscription is kept before the fetch and query start.
            aggregating.connect(new Action1<Subscription>() {
                @Override public void call(Subscription subscription) {
                    mSubscription = subscription;
                }
            });
        }

        /**
         * Checks are ordered: a visible progress view swallows back, then a visible alert or share
         * dialog is hidden, and only then does the screen navigate up. It returns false only when
         * there is no view.
         */
        @Override public boolean onBackPressed() {
            ShareView view = getView();
            if (view == null) return false;
            FaceProgressView faceProgressView = view.getFaceProgressView();
            if (faceProgressView != null) {
                // if showing progress view (generating animation), back is not accepted.
                if (faceProgressView.getVisibility() == View.VISIBLE)
                    return true;
            }
            AlertDialogView alertDialog = view.getAlertDialog();
            if (alertDialog != null) {
                // if alert dialog is visible, hide it
                if (alertDialog.getVisibility() == View.VISIBLE) {
                    alertDialog.hide();
                    return true;
                }
            }
            ShareDialogView shareDialogView = view.getShareDialogView();
            if (shareDialogView != null && shareDialogView.getVisibility() == View.VISIBLE) {
                shareDialogView.hide();
                return true;
            }
            // Reaching here means no overlay is visible, so back leaves the screen and the event
            // is always reported as handled.
            goUp();
            return true;
        }

        /**
         * Cancels the pipeline before leaving, so fetch and query stop feeding a screen that is
         * closing. It also stops bitmap capture and pauses the renderer.
         */
        public void goUp() {
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }
            ShareView view = getView();
            if (view != null) {
                RendererView rendererView = view.getRendererView();
                if (rendererView != null) {
                    rendererView.disableRenderBitmap();
                    rendererView.onPause();
                }
                // Navigation happens only when a view is attached, so calling goUp without a view
                // just cancels the pipeline.
                mFlow.goUp();
            }
        }

        /**
         * Empties the shared bitmap store, the same step the pipeline takes when it finishes, so a
         * later fetch starts with an empty buffer.
         */
        public void clearBitmaps(){
            mBitmapStore.clear();
        }

        /**
         * Sets up the renderer for bitmap fetching, measurement, and animation.
         */
        protected Observable<Void> render(final RendererView rView,
                                           Scheduler scheduler) {

            // Loads the hair and face models from the reconstruction, queues them for the
            // renderer, and turns on expressions and bitmap capture. It then emits one null on the
            // given scheduler and completes, which is the signal fetch waits for.
            return Async.fromCallable(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            RenderResources.ModelResources hair =
                                    RenderResources.ModelResources.updateHair(mFaceReconstruction);
                            RenderResources.ModelResources face =
                                    RenderResources.ModelResources.updateFace(mFaceReconstruction);

                            // The third resource slot is left null for this render.
                            rView.enqueueRenderEvent(new RenderResources(face, hair, null));
                            rView.enableExpressions(true);
                            rView.enableRenderBitmap();

                            Animations.AnimationCreatingProgress.RENDERING.publish();

                            return null;
                        }
                    }, scheduler);
        }

        /**
         * Produces the bitmaps. The condition observable will be the render() Observable, so
         * bitmaps are skipped until the renderer has been set up.
         */
        private Observable<Bitmap[]> fetch(Scheduler scheduler, Observable<Void> condition) {
            // Publishes BITMAPS_FETCHING when subscribed. skipUntil drops every array the store
            // emits before render's one item arrives, so bitmaps captured before the models were
            // set up are ignored.
            return mBitmapStore.fetch(scheduler)
                               .doOnSubscribe(new Action0() {
                                   @Override
                                   public void call() {
                                       Animations.AnimationCreatingProgress.BITMAPS_FETCHING.publish();
                                   }
                               })
                               .skipUntil(condition);
        }

        /**
         * Loads the avatar by id from the local datastore and, as a side effect, makes it the
         * renderer presenter's current avatar. Every subscription runs the query again.
         */
        private Observable<Avatar> query(Scheduler scheduler) {
            return Async.fromCallable(new Callable<Avatar>() {
                @Override
                public Avatar call() throws Exception {
                    Avatar avatar = Avatar.getQuery().fromLocalDatastore().get(mObjectId);
                    mRendererPresenter.setCurrentAvatar(avatar);

                    return avatar;
                }
            }, scheduler);
        }

        private ConnectableObservable<AnimationData> aggregate(Observable<Bitmap[]> fetching,
                                                               Observable<Avatar> querying) {
            // Zip pairs the first bitmap array with the avatar. The query emits a single item, so
            // at most one AnimationData comes out, and publish() holds it back until connect.
            return Observable.zip(fetching, querying,
                    new Func2<Bitmap[], Avatar, AnimationData>() {
                        @Override
                        public AnimationData call(Bitmap[] bitmaps, Avatar avatar) {
                            Timber.d("Fetch %d bitmaps for creating animations.", bitmaps.length);
                            Animations.AnimationCreatingProgress.AGGREGATED.publish();

                            // The timestamp later becomes the file base name for both animations,
                            // so with 1700000000000 they are 1700000000000.mp4 and
                            // 1700000000000.gif, differing only by extension.
                            return new AnimationData(bitmaps, avatar, System.currentTimeMillis());
                        }
                    }).publish();
        }

        private Observable<Uri> createAnimation(Observable<AnimationData> aggregating,
                                                final Animations.AnimationType type,
                                                final boolean recycle,
                                                Scheduler scheduler) {

            // observeOn gives each maker its own io worker, so the MP4 and GIF encodings can run
            // at the same time on separate threads.
            return aggregating
                    .observeOn(scheduler)
                    .map(new Func1<AnimationData, Uri>() {
                        @Override public Uri call(AnimationData animationData) {
                            Uri anim = null;

                            try {
                                // An avatar that already has a Uri for this type skips encoding,
                                // and that stored Uri is returned as is.
                                if (type == Animations.AnimationType.MP4)
                                    anim = animationData.avatar.getMP4();
                                else if (type == Animations.AnimationType.GIF)
                                    anim = animationData.avatar.getGif();

                                if (anim != null) {
                                    if(Animations.AnimationCreatingProgress.FINISH_MP4_PRODUCING.getIntValue()
                                            > Animations.AnimationCreatingProgress.FINISH_GIF_PRODUCING.getIntValue()) {
                                        Animations.AnimationCreatingProgress.FINISH_MP4_PRODUCING.publish();
                                    }else{
                                        Animations.AnimationCreatingProgress.FINISH_GIF_PRODUCING.publish();
                                    }
                                    return anim;
                                }

                                File animDir = Animations.getAnimationDirectory(mApp);
                                // Stays null for a type other than MP4 or GIF.
                                String fileName = null;
                                if (type == Animations.AnimationType.MP4) {
                                    Animations.AnimationCreatingProgress.START_MP4_PRODUCING.publish();
                                    fileName = animationData.timestamp + ".mp4";
                                }
                                else if (type == Animations.AnimationType.GIF) {
                                    Animations.AnimationCreatingProgress.START_GIF_PRODUCING.publish();
                                    fileName = animationData.timestamp + ".gif";
                                }
                                File animFile = new File(animDir, fileName);
                                anim = Uri.fromFile(animFile);

                                if (type == Animations.AnimationType.MP4) {
                                    Resources res = null;
                                    if(getView() != null)
                                        res = getView().getResources();
                                    // The Uri is stored on the avatar only when createMP4 reports
                                    // success. The finish stage is published either way.
                                    if (Animations.createMP4(animFile, 10d, 5,
                                            recycle, res, null, animationData.bitmaps)) {
                                        animationData.avatar.setMP4(anim);
                                    }
                                    Animations.AnimationCreatingProgress.FINISH_MP4_PRODUCING.publish();
                                }
                                else if (type == Animations.AnimationType.GIF) {

                                    if (Animations.createAnimatedGif(animFile, recycle,null, animationData.bitmaps)) {
                                        animationData.avatar.setGif(anim);
                                    }
                                    Animations.AnimationCreatingProgress.FINISH_GIF_PRODUCING.publish();
                                }

                                // Persists the avatar locally with whichever animation Uri was
                                // just set. Each maker calls it once.
                                animationData.avatar.pin();
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            } finally {
                                // Clean up the bitmaps so we release some memory.
                                if (recycle) {
                                    for (Bitmap bitmap : animationData.bitmaps) {
                                        Bitmaps.recycleQuietly(bitmap);
                                    }
                                }
                            }

                            // The Uri is built before encoding, so it is returned even when the
                            // create call reports false. Only the avatar update depends on that
                            // result.
                            return anim;
                        }
                    });
        }

        /**
         * An immutable holder for one aggregated item. Its bitmap array is the same instance for
         * both makers.
         */
        static class AnimationData {
            final Bitmap[] bitmaps;
            final Avatar avatar;
            final long timestamp;
            AnimationData(Bitmap[] bitmaps, Avatar avatar, long timestamp) {
                this.bitmaps = bitmaps;
                this.avatar = avatar;
                this.timestamp = timestamp;
            }
        }

        /**
         * Runs a new query on io for each subscription, which also resets the renderer presenter's
         * current avatar, and maps it to the avatar's snapshot Uri.
         */
        public Observable<Uri> getSnapShotFile() {
            return query(Schedulers.io()).map(new Func1<Avatar, Uri>() {
                @Override
                public Uri call(Avatar avatar) {
                    return avatar.getSnapShotFile();
                }
            });
        }

        /**
         * Returns null until query has set a current avatar, or when that avatar has no body.
         */
        protected final String getSharingEmoticonName() {
            Avatar avatar = mRendererPresenter.getCurrentAvatar();
            if (avatar != null && avatar.getBody() != null)
                return avatar.getBody().getRepresentName();

            return null;
        }

        /**
         * Ticks every 500 ms on io, starting at once, until mIsReady is true. After one Uri is
         * emitted, later ticks are filtered out, so a subscriber still attached 90 seconds later
         * gets a TimeoutException.
         */
        @DebugLog
        public Observable<Uri> createVideoWithCouplets(final Animations.AnimationType type,
                                                       final Bitmap couplets) {
            final AtomicBoolean isStarted = new AtomicBoolean();
            // Listen with a "heartbeat" for when to start processing.
            return Observable.timer(0l, 500, TimeUnit.MILLISECONDS, Schedulers.io())
                    .filter(new Func1<Long, Boolean>() {
                        @Override public Boolean call(Long aLong) {
                            // isStarted is set inside map, so ticks after the first passing one
                            // are dropped, and concurrent pipeline runs are kept out for this
                            // observable.
                            return mIsReady.get() && !isStarted.get();
                        }
                    })
                    .map(new Func1<Long, Uri>() {
                        @Override public Uri call(Long aLong) {
                            isStarted.set(true);
                            // This assumes a view is still attached; a missing renderer view emits
                            // a null Uri.
                            final RendererView rView = getView().getRendererView();
                            if (rView == null) return null;

                            final Scheduler scheduler = Schedulers.newThread();
                            Animations.AnimationCreatingProgress.RENDERING_COUPLETS.publish();
                            // Blocks the io thread until the store emits after render's signal.
                            // single() throws unless exactly one array arrives before completion.
                            Bitmap[] bitmaps = mBitmapStore
                                    .fetch(scheduler)
                                    .skipUntil(render(rView, scheduler))
                                    .toBlocking().single();
                            Animations.AnimationCreatingProgress.BITMAPS_FETCHING_COUPLETS.publish();
                            Uri animUri = null;
                            try {
                                Animations.AnimationCreatingProgress.START_PRODUCING_COUPLETS.publish();
                                File animDir = Animations.getAnimationDirectory(mApp);
                                String fileName = null;
                                if(type == Animations.AnimationType.MP4) {
                                    // Names come from the current time, not from the pipeline's
                                    // shared timestamp, so couplet files never overwrite the plain
                                    // animations.
                                    fileName = System.currentTimeMillis()+".mp4";
                                }else if(type == Animations.AnimationType.GIF){
                                    fileName = System.currentTimeMillis()+".gif";
                                }
                                File animFile = new File(animDir, fileName);
                                animUri = Uri.fromFile(animFile);

                                Resources res = null;
                                if(getView() != null)
                                    res = getView().getResources();
                                if(type == Animations.AnimationType.MP4){
                                    // Uses the same encoder arguments as the plain MP4 but adds
                                    // the couplets bitmap. recycle is false, so the fetched
                                    // bitmaps are not recycled here.
                                    if(Animations.createMP4(animFile, 10d, 5, false, res,
                                            couplets, bitmaps))
                                        Timber.d("Create MP4 with couplets success");
                                }else if(type == Animations.AnimationType.GIF){
                                    if(Animations.createAnimatedGif(animFile, false, couplets, bitmaps))
                                        Timber.d("Create GIF with couplets success");
                                }
                                Animations.AnimationCreatingProgress.FINISH_PRODUCING_COUPLETS.publish();
                            } catch(Exception e) {
                                throw new RuntimeException(e);
                            }finally {
                                // Clears the store after every attempt, successful or not, so the
                                // next fetch does not meet a filled buffer.
                                mBitmapStore.clear();
                                Animations.AnimationCreatingProgress.FINISHED_COUPLETS.publish();
                            }

                            return animUri;
                        }
                    })
                    .timeout(90, TimeUnit.SECONDS);
        }
    }
}

/*
 * Serves as a base for installers that place avatar model files on disk and match them to local
 * Parse-backed objects. getInstallationDirectory picks internal or external storage and records
 * that choice on first use. The install methods take asset file names and a target directory and
 * return lazy Observables: these filter the names, copy matching assets into the directory, and
 * emit found or newly created Hair, DesignCollection, Body or Head objects. Nothing is copied
 * until something subscribes. writeObjectModelsFromStaticLink instead downloads a model over HTTP
 * and points the object at the saved file.
 */
package com.drarevio.emotar.service.models;

import android.app.Application;
import android.content.res.AssetManager;
import android.net.Uri;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.DragonflyParseObject;
import com.drarevio.emotar.data.model.Hair;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.drarevio.emotar.service.models.transform.BodyModelOnly;
import com.drarevio.emotar.service.models.transform.DesignCollectionOnly;
import com.drarevio.emotar.service.models.transform.ExpressionModelOnly;
import com.drarevio.emotar.service.models.transform.HairModelOnly;
import com.drarevio.emotar.service.models.transform.NonExistentFileOnly;
import com.drarevio.emotar.util.Assets;
import com.drarevio.emotar.util.Devices;
import com.drarevio.emotar.util.Files;
import com.drarevio.emotar.util.Strings;
import com.github.kevinsawicki.http.HttpRequest;
import com.parse.ParseException;
import com.parse.ParseObject;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

abstract class BasicInstaller {
    protected final Application mApp;
    protected final AssetManager mAssetManager;
    /**
     * Holds the storage choice; until it has a value, getInstallationDirectory decides the choice
     * and stores it.
     */
    protected final BooleanLocalSetting mUseExternalStorage;

    /**
     * Name filter that installDefaultHeadFromAssets uses in place of a file-type filter.
     */
    protected final NonBlankString mNonBlankString;

    protected BasicInstaller(Application app, AssetManager assetManager, BooleanLocalSetting useExternalStorage,
            NonBlankString nonBlankString) {
        mApp = app;
        mAssetManager = assetManager;
        mUseExternalStorage = useExternalStorage;
        mNonBlankString = nonBlankString;
    }

    /**
     * Once a choice is stored, later calls reuse it without checking free space. Example: external
     * storage is writable but full and internal storage has room, so the internal directory is
     * returned and false is stored. If an exception is thrown, nothing is stored, so the next call
     * decides again.
     */
    @DebugLog
    public File getInstallationDirectory(String dir) throws IOException {
        File file;
        if (!mUseExternalStorage.isSet()) {
            // Prefer external storage when it is writable
            boolean useExternal = Devices.isExternalStorageWritable();
            file = Files.getDirectory(mApp, dir, useExternal);
            if (!Files.hasFreeStorage(file)) {
                // Internal storage was already the only option, so there is nothing to fall back
                // to.
                if (!useExternal) {
                    throw new NoDiskSpaceException("use internal storage but no space");
                }
                // Fall back to internal storage
                file = Files.getDirectory(mApp, dir, false);
                if (!Files.hasFreeStorage(file)) {
                    throw new NoDiskSpaceException("no space on external storage, switched to internal but still no space");
                }
                // Records the fallback so the stored choice matches the directory actually
                // returned.
                useExternal = false;
            }
            mUseExternalStorage.set(useExternal);
        } else {
            file = Files.getDirectory(mApp, dir, mUseExternalStorage.get());
        }
        return file;
    }

    /**
     * Each filter narrows the stream in turn, so a name must pass all of them; with no filters,
     * every name is emitted, in the original order.
     */
    static Observable<String> filesToBeInstalled(String[] files, Func1<String, Boolean>... filters) {
        Observable<String> src = Observable.from(files);
        for (Func1<String, Boolean> filter : filters) {
            src = src.filter(filter);
        }
        return src;
    }

    @DebugLog
    public Observable<Hair> installHairsFromAssets(final String[] files, final File dir, final boolean forceUpdate) throws IOException {
        // Bad input is reported through the returned Observable rather than thrown, so callers see
        // it in onError.
        if (Strings.isEmpty(files) || dir == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for hair installation: %s %s", files, dir)));
        }

        return filesToBeInstalled(files, new HairModelOnly())
                .map(new Func1<String, Hair>() {
            @Override
            public Hair call(String filename) {
                // The target file's URI is the lookup key for an already installed Hair, so the
                // same name and directory always map to the same object.
                File linkFile = new File(dir, filename);
                Uri linkUri = Uri.fromFile(linkFile);
                Hair hair = DragonflyParseObject.findLocalByModelUri(Hair.class, linkUri);
                // forceUpdate rewrites the file on disk even when the object exists; the existing
                // object is then returned unchanged.
                if (hair == null || forceUpdate) {
                    // Copy the hair model over
                    Assets.copyFrom(mAssetManager,
                            Files.buildFilePath("hair", filename),
                            linkFile);
                }
                // Only a missing object is created and flagged as default, and the new object is
                // emitted without being saved here.
                if (hair == null) {
                    // Create the hair object
                    hair = Hair.createFromLocalUri(linkUri);
                    hair.setDefault(true);
                }
                return hair;
            }
        });
    }

    @DebugLog
    public Observable<DesignCollection> installDesignCollectionsFromAssets(final String[] files, final File dir, final boolean forceUpdate) throws IOException {
        if (Strings.isEmpty(files) || dir == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for collection installation: %s %s", files, dir)));
        }

        return filesToBeInstalled(files, new DesignCollectionOnly())
                .map(new Func1<String, DesignCollection>() {
                @Override
                public DesignCollection call(String filename) {
                    File linkFile = new File(dir, filename);
                    Uri linkUri = Uri.fromFile(linkFile);
                    // Uses the same lookup, copy and create steps as for hair, reading assets from
                    // the info folder.
                    DesignCollection designCollection = DragonflyParseObject.findLocalByModelUri(DesignCollection.class, linkUri);
                    if (designCollection == null || forceUpdate) {
                        // Copy the collection file over
                        Assets.copyFrom(mAssetManager,
                                Files.buildFilePath("info", filename),
                                linkFile);
                    }
                    if (designCollection == null) {
                        // Create the collection object
                        designCollection = DesignCollection.createFromLocalUri(linkUri);
                        designCollection.setDefault(true);
                    }
                    return designCollection;
                }
        });
    }

    @DebugLog
    public Observable<Body> installBodiesFromAssets(final String[] files, final File dir,
            final String styleResRoot, final DesignCollection designCollection,
            final boolean forceUpdate) throws IOException {
        // styleResRoot is the asset folder to copy from, and designCollection is attached to each
        // new Body, so both are required.
        if (Strings.isEmpty(files) || dir == null
                || Strings.isBlank(styleResRoot) || designCollection == null) {
            return Observable.error(new IllegalArgumentException(String.format(
                    "null input for body installation: %s %s", files, dir)));
        }

        return filesToBeInstalled(files, new BodyModelOnly())
                .map(new Func1<String, Body>() {
            @Override
            public Body call(String filename) {
                File linkFile = new File(dir, filename);
                Uri linkUri = Uri.fromFile(linkFile);
                Body body = DragonflyParseObject.findLocalByModelUri(Body.class, linkUri);
                if (body == null || forceUpdate) {
                    // Copy the body model over
                    Assets.copyFrom(mAssetManager,
                            Files.buildFilePath(styleResRoot, filename),
                            linkFile);
                }
                if (body == null) {
                    // Create the body object
                    body = Body.createFromLocalUri(linkUri, designCollection);
                    body.setDefault(true);
                }
                return body;
            }
        });
    }

    @DebugLog
    public Observable<Void> installExpressionsFromAssets(final String[] files, final File dir,
            boolean forceUpdate) throws IOException {
        if (Strings.isEmpty(files) || dir == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for expression installation: %s %s", files, dir)));
        }

        // Expressions have no model objects. Names are narrowed by type and by a second filter
        // built from the directory path and forceUpdate, and each remaining file is copied
        // unconditionally.
        return filesToBeInstalled(files, new ExpressionModelOnly(),
                new NonExistentFileOnly(dir.getPath(), forceUpdate))
                .map(new Func1<String, Void>() {
                    @Override
                    public Void call(String filename) {
                        File linkFile = new File(dir, filename);
                        // Copy the expression models over
                        Assets.copyFrom(mAssetManager,
                                Files.buildFilePath("expression", filename),
                                linkFile);
                        // Emits null once per copied file, so subscribers can count items or wait
                        // for completion but receive no value.
                        return null;
                    }
                });
    }

    public Observable<Head> installDefaultHeadFromAssets(final String[] files, final File dir,
            final boolean forceUpdate) throws IOException {
        if (Strings.isEmpty(files) || dir == null) {
            return Observable.error(new IllegalArgumentException(String.format("null input for head installation: %s %s", files, dir)));
        }

        // Names here are base names without an extension, checked only by the injected non-blank
        // filter.
        return filesToBeInstalled(files, mNonBlankString)
                .map(new Func1<String, Head>() {
                    @Override
                    public Head call(String filename) {
                        // Example: the name base becomes base.head, both in the head asset folder
                        // and on disk, and base.headsnapshot for the snapshot.
                        final String headFileName = filename + ".head";
                        File linkFile = new File(dir, headFileName);
                        Uri linkUri = Uri.fromFile(linkFile);
                        Head head = DragonflyParseObject.findLocalByModelUri(Head.class, linkUri);
                        if (head == null || forceUpdate) {
                            // Copy the head model over
                            Assets.copyFrom(mAssetManager,
                                    Files.buildFilePath("head", headFileName),
                                    linkFile);
                        }
                        if (head == null) {
                            // Create the head object
                            head = new Head();
                            head.setModelUri(linkUri);

                            final String snapshotFileName = filename + ".headsnapshot";
                            // The snapshot stays in assets and is referenced by an asset URI. That
                            // URI also serves as the object id, so the id is the same on every
                            // install.
                            Uri snapshotUri = Assets.generateAssetUri("head", snapshotFileName);
                            head.setSnapShotFile(snapshotUri);
                            head.setObjectId(snapshotUri.toString());
                            head.setDefault(true);
                        } else if (forceUpdate) {
                            try {
                                // On a forced refresh of an existing head, local-datastore avatars
                                // that reference this head are unpinned.
                                List<Avatar> avatars = Avatar.getQuery()
                                        .fromLocalDatastore()
                                        .whereEqualTo("head", head)
                                        .find();
                                if (!avatars.isEmpty()) {
                                    ParseObject.unpinAll(avatars);
                                }
                            } catch (ParseException e) {
                                // A failed query or unpin is only logged, and the head is still
                                // emitted.
                                Timber.w(e, "update head link failed");
                            }
                        }
                        return head;
                    }
                });
    }

    /**
     * Downloads synchronously on the calling thread. A null object raises
     * IllegalArgumentException, and a blank link or a failed response raises
     * IllegalStateException.
     */
    protected static void writeObjectModelsFromStaticLink(DragonflyParseObject dpo, File linkFile) {
        if (dpo == null) {
            throw new IllegalArgumentException("write invalid null object");
        }
        final String link = dpo.getRawModelLink();
        Timber.d("download %s, id=%s, url=%s", dpo, dpo.getRemoteObjectId(), link);
        if (Strings.isBlank(link)) {
            throw new IllegalStateException(String.format("empty link from object %s, link=%s", dpo.getRemoteObjectId(), link));
        }

        HttpRequest req = HttpRequest.get(link);
        // ok() is true only for HTTP 200, so any other status code is treated as a failure.
        if (!req.ok()) {
            throw new IllegalStateException(String.format("request download link failed, link=%s", dpo.getRawModelLink()));
        }
        req.receive(linkFile);
        // The model URI is set only after the response has been written to the file, so a failed
        // request leaves the object's URI unchanged.
        dpo.setModelUri(Uri.fromFile(linkFile));
    }
}

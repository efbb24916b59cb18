/*
 * Runs the install of bundled models on the IntentService worker thread, one intent at a time.
 * Hairs, design collections, the bodies of each collection and the default heads are installed by
 * ModelLoader and pinned to Parse's local datastore, while expressions are only waited for. Bodies
 * need their collection objects, so collections are installed and pinned first. The outcome is
 * written to the ModelsInstalled setting and posted as a sticky ModelsInstallEvent. forceUpdate
 * adds an extra that install passes on as its force flag.
 */
package com.drarevio.emotar.service.models;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;

import com.drarevio.emotar.EmotarApplication;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.parse.ParseException;
import com.parse.ParseObject;

import de.greenrobot.event.EventBus;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;

import rx.Observable;

import timber.log.Timber;

/**
 * Installs the bundled models when the app starts, and again, forced, when the splash asks for it.
 * The result goes out as a sticky ModelsInstallEvent on the default bus.
 */
public class ModelsInstallService extends IntentService {
    /**
     * Read by onHandleIntent with a default of false, so the plain start from the application
     * installs without forcing.
     */
    private static final String EXTRA_FORCE_UPDATE = "force_update";

    @Inject ModelLoader mModelLoader;
    @Inject AssetManager mAssetManager;
    @Inject @ModelsInstalled BooleanLocalSetting mModelsInstalled;

    public ModelsInstallService() {
        super(ModelsInstallService.class.getSimpleName());
    }

    /**
     * Installs every bundled model again, copying the files over the installed ones.
     */
    public static void forceUpdate(Activity activity) {
        activity.startService(new Intent(activity, ModelsInstallService.class)
                .putExtra(EXTRA_FORCE_UPDATE, true));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((EmotarApplication) getApplication()).getObjectGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ModelsInstallEvent event;
        try {
            install(intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false));
            event = new ModelsInstallEvent(true, null);
        } catch (Exception e) {
            // Any exception, including unchecked ones that the blocking Rx calls rethrow, becomes
            // a failed event instead of ending the service.
            Timber.e(e, "models install failed");
            event = new ModelsInstallEvent(false, e);
        }
        // On failure false is stored, so a failed forced install clears an earlier success.
        mModelsInstalled.set(event.isInstalled());
        // Main provides this same default bus, so subscribers that are injected with it receive
        // the event.
        EventBus.getDefault().postSticky(event);
    }

    @DebugLog
    private void install(boolean forceUpdate) throws IOException, ParseException {
        ModelLoader loader = mModelLoader;
        pin(loader.installHairsFromAssets(mAssetManager.list("hair"),
                loader.getInstallationDirectory(ModelLoader.HAIR_DIR), forceUpdate));

        // The pinned collections are returned so that the body install below can link each body to
        // its collection.
        List<DesignCollection> collections = pin(loader.installDesignCollectionsFromAssets(
                mAssetManager.list("info"),
                loader.getInstallationDirectory(ModelLoader.COLLECTION_DIR), forceUpdate));
        File bodyDir = loader.getInstallationDirectory(ModelLoader.BODY_DIR);
        for (DesignCollection collection : collections) {
            // The style folder names the asset folder that is listed for this collection, while
            // all bodies share one installation directory.
            String styleFolder = collection.getStyleFolder();
            pin(loader.installBodiesFromAssets(mAssetManager.list(styleFolder), bodyDir,
                    styleFolder, collection, forceUpdate));
        }

        // Expressions are files only; waiting for the list waits for the copies.
        loader.installExpressionsFromAssets(mAssetManager.list("expression"),
                loader.getInstallationDirectory(ModelLoader.EXPRESSION_DIR), forceUpdate)
                .toList().toBlocking().single();

        // Each head is bundled as a model and a snapshot; the installer takes their base names.
        List<String> heads = new ArrayList<String>();
        for (String filename : mAssetManager.list("head")) {
            // Only names ending in .head are taken, so each head counts once even though its
            // snapshot is bundled beside it; for example a.head gives a.
            if (FilenameUtils.isExtension(filename, "head")) {
                heads.add(FilenameUtils.getBaseName(filename));
            }
        }
        pin(loader.installDefaultHeadFromAssets(heads.toArray(new String[heads.size()]),
                loader.getInstallationDirectory(ModelLoader.HEAD_DIR), forceUpdate));
    }

    private static <T extends ParseObject> List<T> pin(Observable<T> installing)
            throws ParseException {
        // Blocks until the installer's stream completes, and an error in that stream is thrown
        // from here; an empty stream gives an empty list to pin.
        List<T> objects = installing.toList().toBlocking().single();
        ParseObject.pinAll(objects);
        return objects;
    }
}

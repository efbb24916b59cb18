package com.drarevio.emotar.service.models;

import android.app.Application;
import android.content.res.AssetManager;
import android.net.Uri;

import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.drarevio.emotar.service.models.transform.ExpressionModelOnly;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

/**
 * The installer the app uses: it installs the bundled models into their directories and reads the
 * installed expressions back for the face engine.
 */
public class ModelLoader extends BasicInstaller {
    // The installation directories, one per kind; bodies of every collection share one.
    static final String HAIR_DIR = "hair";
    static final String COLLECTION_DIR = "info";
    static final String BODY_DIR = "body";
    static final String EXPRESSION_DIR = "expression";
    static final String HEAD_DIR = "head";

    @Inject
    public ModelLoader(Application app, AssetManager assetManager,
            @UseExternalStorage BooleanLocalSetting useExternalStorage,
            NonBlankString nonBlankString) {
        super(app, assetManager, useExternalStorage, nonBlankString);
    }

    /**
     * Emits the file Uri of each installed expression, in name order so that the engine gets them
     * in the same order on every device.
     */
    @DebugLog
    public Observable<Uri> loadExpressionsFromFiles() throws IOException {
        final File dir = getInstallationDirectory(EXPRESSION_DIR);
        String[] names = dir.list();
        Arrays.sort(names);
        return filesToBeInstalled(names, new ExpressionModelOnly())
                .map(new Func1<String, Uri>() {
                    @Override
                    public Uri call(String filename) {
                        return Uri.fromFile(new File(dir, filename));
                    }
                });
    }
}

/*
 * Robolectric tests of the model install service, run synchronously by building the service,
 * calling onHandleIntent and reading the sticky ModelsInstallEvent it posts. ShadowStatFs fakes
 * free space per directory, so each test picks where an install fits: internal only, internal and
 * then external, or nowhere. The tests check the copied files, the pinned Parse objects, and the
 * storage and installed flags in default preferences. A plain second start leaves an edited file
 * alone, while a forced update copies again and unpins the avatars of the refreshed head.
 */
package com.drarevio.emotar.service.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.data.prefs.BooleanLocalSetting;
import com.drarevio.emotar.data.rx.NonBlankString;
import com.parse.ParseQuery;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ModelsInstallServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    private final File mHair = new File(mApp.getFilesDir(), "hair/short.hair");

    @Test
    public void startInstallsWhereThereIsSpaceAndASecondStartCopiesNothing() throws Exception {
        // External storage is mounted but full: the install falls back to internal, and keeps
        // to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        giveSpace(mApp.getFilesDir());
        // A service start is already recorded on the application when the test begins, and the
        // same intent is reused for the second run below.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertTrue(runService(started).isInstalled());

        for (String path : new String[] {"hair/long.hair", "info/basic.collection",
                "body/suit.body", "body/tshirt.body", "expression/wink.expression",
                "head/default.head"}) {
            assertTrue(path, new File(mApp.getFilesDir(), path).exists());
        }
        assertEquals(2, ParseQuery.getQuery(Body.class).fromLocalDatastore().count());
        assertEquals("file:///android_asset/head/default.headsnapshot",
                Head.getQuery().fromLocalDatastore().getFirst().getSnapShotFile().toString());
        // The key is present and false, so the install stored its choice of internal storage
        // rather than leaving the default.
        assertTrue(mPrefs.contains("use_external_storage"));
        assertFalse(mPrefs.getBoolean("use_external_storage", true));
        assertTrue(mPrefs.getBoolean("models_installed", false));
        // The loader reads the same storage setting, so it lists expressions from the internal
        // files.
        ModelLoader loader = new ModelLoader(mApp, mApp.getAssets(),
                new BooleanLocalSetting(mPrefs, "use_external_storage"), new NonBlankString());
        List<Uri> expressions = loader.loadExpressionsFromFiles().toList().toBlocking().single();
        assertEquals(3, expressions.size());
        assertEquals(Uri.fromFile(new File(mApp.getFilesDir(), "expression/smile.expression")),
                expressions.get(0));

        // Edit a copied file and make external storage fit as well. The second start must still
        // report the models installed, keep the edit, write nothing to external storage and leave
        // a single head.
        FileUtils.write(mHair, "edited");
        giveSpace(mApp.getExternalFilesDir(null));
        assertTrue(runService(started).isInstalled());
        assertEquals("edited", FileUtils.readFileToString(mHair));
        assertFalse(new File(mApp.getExternalFilesDir(null), "hair/short.hair").exists());
        assertEquals(1, Head.getQuery().fromLocalDatastore().count());
    }

    @Test
    public void forcedInstallCopiesAgainAndUnpinsTheAvatarsOfARefreshedHead() throws Exception {
        // Only internal storage has room. The test installs once, pins an avatar on the installed
        // head and edits a copied file.
        giveSpace(mApp.getFilesDir());
        runService(shadowOf(mApp).getNextStartedService());
        Avatar avatar = new Avatar();
        avatar.put("head", Head.getQuery().fromLocalDatastore().getFirst());
        avatar.pin();
        FileUtils.write(mHair, "edited");

        // forceUpdate records a new start. The rerun must restore the asset's hair text, unpin the
        // avatar of the refreshed head and still keep exactly one head.
        ModelsInstallService.forceUpdate(Robolectric.buildActivity(Activity.class).get());
        assertTrue(runService(shadowOf(mApp).getNextStartedService()).isInstalled());
        assertEquals("placeholder hair model short.hair\n", FileUtils.readFileToString(mHair));
        assertEquals(0, Avatar.getQuery().fromLocalDatastore().count());
        assertEquals(1, Head.getQuery().fromLocalDatastore().count());
    }

    @Test
    public void noSpaceAnywhereFailsWithNoDiskSpace() {
        // No directory has registered space here, so the install fails with NoDiskSpaceException.
        ModelsInstallEvent event = runService(shadowOf(mApp).getNextStartedService());
        assertFalse(event.isInstalled());
        assertTrue(event.error instanceof NoDiskSpaceException);
        // A default of true reads back false, which proves the service wrote false rather than
        // leaving the key unset.
        assertFalse(mPrefs.getBoolean("models_installed", true));
    }

    /**
     * Registers large block counts for dir so the service sees room there; the tests rely on
     * unregistered directories reporting none.
     */
    private static void giveSpace(File dir) {
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
    }

    /**
     * Runs the started service on the test's thread, as the system's worker thread would.
     */
    private static ModelsInstallEvent runService(Intent intent) {
        // The event is sticky, so it can still be read after onHandleIntent returns; each run
        // replaces the previous event.
        Robolectric.buildService(ModelsInstallService.class, intent).create().get()
                .onHandleIntent(intent);
        return EventBus.getDefault().getStickyEvent(ModelsInstallEvent.class);
    }
}

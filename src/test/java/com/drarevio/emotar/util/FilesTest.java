/*
 * Checks three Files helpers under Robolectric. getDirectory makes a directory under the app's
 * files dir and replaces a plain file of the same name. buildFilePath joins parts with "/" and
 * drops blank ones. hasFreeStorage needs free space strictly above its threshold and gives false
 * for a null directory or a negative threshold.
 */
package com.drarevio.emotar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void internalDirectoryIsMadeAndAPlainFileInItsPlaceReplaced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File blocker = new File(context.getFilesDir(), "models");
        // A regular file now sits where the directory should go.
        assertTrue(blocker.createNewFile());

        File dir = Files.getDirectory(context, "models", false);
        // The same path comes back, and it is now a directory, so the plain file was replaced.
        assertEquals(blocker, dir);
        assertTrue(dir.isDirectory());
        // A second call with the directory already present returns the same path.
        assertEquals(dir, Files.getDirectory(context, "models", false));
    }

    @Test
    public void buildFilePathJoinsAndSkipsBlankParts() {
        assertEquals("hair/a.hair", Files.buildFilePath("hair", "a.hair"));
        // A part of only whitespace counts as blank, as null does below.
        assertEquals("hair", Files.buildFilePath("hair", " "));
        assertEquals("a.hair", Files.buildFilePath(null, "a.hair"));
        assertEquals("", Files.buildFilePath("", ""));
    }

    @Test
    public void hasFreeStorageNeedsStrictlyMoreThanTheThreshold() {
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        long mb30 = 30L * 1024L * 1024L;
        // Total 1 block, 0 free, and 31457280 / 4096 = 7680 available blocks, exactly 30 MB.
        ShadowStatFs.registerStats(root, 1, 0, (int) mb30 / 4096);
        // Robolectric's StatFs reports 4 KiB blocks: exactly 30 MB free is too little.
        assertEquals(mb30, new StatFs(root.getPath()).getAvailableBytes());
        // The default threshold equals the 30 MB available, and equal is not enough.
        assertFalse(Files.hasFreeStorage(root));
        // One byte below the available space passes.
        assertTrue(Files.hasFreeStorage(root, mb30 - 1));
        assertFalse(Files.hasFreeStorage(null, 0));
        // A negative threshold gives false even though space is free.
        assertFalse(Files.hasFreeStorage(root, -1));
    }
}

/*
 * Drives FaceRenderer through the calls a render thread makes, with null GL objects, against an
 * engine holding a face model and an expression. With expressions and bitmap capture on, exactly
 * fifteen frames must fill the BitmapStore. Captured frames are 720 by 480 although the surface is
 * 48 by 32, and after the store is cleared one more frame stores nothing.
 */
package com.drarevio.emotar.ui.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.drarevio.emotar.ui.renderer.RenderResources.ModelResources;
import com.drarevio.emotar.util.BitmapStore;
import com.htc.studio.facereconstruction.FaceReconstruction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class FaceRendererTest {
    @Rule public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void capturesFifteenExpressionFramesThenStops() throws Exception {
        // The helper from RenderResourcesTest, asked to load a face model from the temporary
        // folder.
        FaceReconstruction engine = RenderResourcesTest.engine(mFolder, true);
        engine.loadExpressionFile(Uri.fromFile(mFolder.newFile("smile.m2d")));
        BitmapStore store = new BitmapStore();
        FaceRenderer renderer = new FaceRenderer(engine);
        renderer.setBitmapStore(store);

        // The calls a render thread makes, and the ones a share screen queues on it.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 48, 32);
        renderer.applyRenderResources(new RenderResources(ModelResources.updateFace(engine),
                ModelResources.updateHair(engine), null));
        renderer.enableExpressions(true);
        renderer.enableRenderBitmap(true);

        // Frames 1 to 14 leave the store one short of full; the fifteenth draw fills it.
        for (int frame = 1; frame < 15; frame++) {
            renderer.onDrawFrame(null);
        }
        assertFalse(store.isFull());
        renderer.onDrawFrame(null);
        assertTrue(store.isFull());

        Bitmap[] frames = store.fetch(Schedulers.newThread()).toBlocking().single();
        assertEquals(15, frames.length);
        // The capture size does not follow the 48 by 32 surface size given above.
        assertEquals(720, frames[14].getWidth());
        assertEquals(480, frames[14].getHeight());

        store.clear();
        renderer.onDrawFrame(null);
        // Once fifteen frames were captured, clearing the store does not start a new capture, so
        // slot 0 stays empty.
        assertFalse(store.hasBitmap(0));
        renderer.onSurfaceDestroyed(null);
    }
}

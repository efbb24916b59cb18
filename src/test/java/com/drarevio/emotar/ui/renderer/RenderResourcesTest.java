/*
 * Checks that ModelResources expands the engine's indexed mesh into per-entry arrays. For a face
 * model loaded from a temporary file, each entry of the triangle array must copy its vertex's
 * three position floats, three normal floats and its u and v into consecutive slots. The model
 * bitmap must have the engine's texture size. Without a model both updates give null, and a
 * missing model file makes the engine throw. The static engine helper is also used by
 * FaceRendererTest.
 */
package com.drarevio.emotar.ui.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.drarevio.emotar.ui.renderer.RenderResources.ModelResources;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.htc.studio.facereconstruction.FaceReconstructionException;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderResourcesTest {
    @Rule public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A fresh engine for each test, without a face model, made in setUp.
     */
    private FaceReconstruction mEngine;

    /** An engine set up as the app sets it up, with a face model loaded when asked. */
    static FaceReconstruction engine(TemporaryFolder folder, boolean withFace) throws IOException {
        FaceReconstruction engine = new FaceReconstruction();
        // The temporary folder root is the second argument, so each test's engine points at its
        // own folder.
        engine.setAssetManager(RuntimeEnvironment.getApplication().getAssets(),
                folder.getRoot().getPath());
        if (withFace) {
            // newFile creates the file on disk; engineRefusalThrows shows that a path with no file
            // behind it is refused with an exception.
            engine.loadCustomizedFaceModel(Uri.fromFile(folder.newFile("head.csm")));
        }
        return engine;
    }

    @Before
    public void setUp() throws IOException {
        mEngine = engine(mFolder, false);
    }

    @Test
    public void noModelsWithoutTriangles() {
        // With no model loaded, both updates give null rather than empty models.
        assertNull(ModelResources.updateFace(mEngine));
        assertNull(ModelResources.updateHair(mEngine));
    }

    @Test
    public void expandsEngineArraysPerTriangleEntry() throws IOException {
        // The space is escaped in the Uri; the engine is given the file's own path.
        mEngine.loadCustomizedFaceModel(Uri.fromFile(mFolder.newFile("my head.csm")));
        // Face and hair are each compared against their own engine arrays and texture size through
        // the same helper.
        assertExpanded(ModelResources.updateFace(mEngine), mEngine.getFaceTriangleArray(),
                mEngine.getFacePositionArray(), mEngine.getFaceNormalArray(),
                mEngine.getFaceTextureUcoordinates(), mEngine.getFaceTextureVcoordinates(),
                mEngine.getFaceTextureImageWidth(), mEngine.getFaceTextureImageHeight());
        assertExpanded(ModelResources.updateHair(mEngine), mEngine.getHairTriangleArray(),
                mEngine.getHairPositionArray(), mEngine.getHairNormalArray(),
                mEngine.getHairTextureUcoordinates(), mEngine.getHairTextureVcoordinates(),
                mEngine.getHairTextureImageWidth(), mEngine.getHairTextureImageHeight());
    }

    private static void assertExpanded(ModelResources model, int[] triangles, float[] positions,
                                       float[] normals, float[] u, float[] v, int width,
                                       int height) {
        assertArrayEquals(triangles, model.triangles);
        // Three position floats and two texture floats per triangle entry; for example 6 entries
        // give 18 positions and 12 coordinates.
        assertEquals(triangles.length * 3, model.positions.length);
        assertEquals(triangles.length * 2, model.textureCoordinates.length);
        for (int i = 0; i < triangles.length; i++) {
            // For example, if triangles[i] is 4, positions[12..14] must land in
            // model.positions[i*3..i*3+2], and u[4], v[4] in textureCoordinates[i*2] and [i*2+1].
            int vertex = triangles[i];
            for (int k = 0; k < 3; k++) {
                // A delta of 0 demands an exact copy, with no transform applied.
                assertEquals(positions[vertex * 3 + k], model.positions[i * 3 + k], 0f);
                assertEquals(normals[vertex * 3 + k], model.normals[i * 3 + k], 0f);
            }
            assertEquals(u[vertex], model.textureCoordinates[i * 2], 0f);
            assertEquals(v[vertex], model.textureCoordinates[i * 2 + 1], 0f);
        }
        assertEquals(width, model.bitmap.getWidth());
        assertEquals(height, model.bitmap.getHeight());
    }

    @Test(expected = FaceReconstructionException.class)
    public void engineRefusalThrows() {
        // The file is never created, unlike the models loaded above.
        mEngine.loadCustomizedFaceModel(Uri.fromFile(new File(mFolder.getRoot(), "none.csm")));
    }
}

/*
 * Holds the mesh and texture data for a reconstructed face and its hair, plus per-expression
 * position sets, in final fields set once by the constructors. The static factories on
 * ModelResources read arrays from a FaceReconstruction and pass them to Renderers.expandTriangles,
 * which fills newly sized position, normal and texture-coordinate arrays. The factories then turn
 * the texture bytes into a Bitmap through Bitmaps.fromBytes and bundle the results. A
 * RenderResources groups one face model, one hair model and the expression data, keeping the
 * references it is given.
 */
package com.drarevio.emotar.ui.renderer;

import android.graphics.Bitmap;

import com.drarevio.emotar.util.Bitmaps;
import com.drarevio.emotar.util.Renderers;
import com.htc.studio.facereconstruction.FaceReconstruction;

public final class RenderResources {
    public final ModelResources face;
    public final ModelResources hair;
    public final ExpressionResources expression;

    public RenderResources(ModelResources face, ModelResources hair,
                           ExpressionResources expression) {
        this.face = face;
        this.hair = hair;
        this.expression = expression;
    }

    /**
     * Holds one array of position arrays for the face and one for the hair; the constructor stores
     * the given references without copying, so later writes by the caller show through.
     */
    public static class ExpressionResources {
        public final float[][] facePositions;
        public final float[][] hairPositions;

        public ExpressionResources(float[][] facePositions, float[][] hairPositions) {
            this.facePositions = facePositions;
            this.hairPositions = hairPositions;
        }
        /**
         * Leaves both arrays null, so readers must check for null before indexing them.
         */
        public ExpressionResources() {
            this(null, null);
        }
    }

    /**
     * The fields are final, but the arrays and bitmap are shared references, so their contents can
     * still change through anyone else who holds them.
     */
    public static class ModelResources {
        public final Bitmap bitmap;
        public final int[] triangles;
        public final float[] positions;
        public final float[] normals;
        public final float[] textureCoordinates;

        public ModelResources(Bitmap bitmap, int[] triangles, float[] positions, float[] normals,
                              float[] textureCoordinates) {
            this.bitmap = bitmap;
            this.triangles = triangles;
            this.positions = positions;
            this.normals = normals;
            this.textureCoordinates = textureCoordinates;
        }

        /**
         * Returns null when the reconstruction has no face triangle array, so callers must handle
         * a missing face; otherwise the result keeps the original index array alongside the
         * expanded arrays and the texture bitmap.
         */
        public static ModelResources updateFace(FaceReconstruction subject) {
            ModelResources modelResources = null;

            // Update data object
            int[] faceTriangles = subject.getFaceTriangleArray();
            if (faceTriangles != null) {
                // Get data from reconstruction data object
                float[] facePositions = subject.getFacePositionArray();
                float[] faceNormals = subject.getFaceNormalArray();
                float[] faceTextureUcoordinates = subject.getFaceTextureUcoordinates();
                float[] faceTextureVcoordinates = subject.getFaceTextureVcoordinates();

                // Output arrays are sized per index entry, not per source vertex: two triangles
                // give triLen 6, so positions and normals get 18 floats and textureCoordinates
                // gets 12, one slot per triangle corner.
                int triLen = faceTriangles.length;
                float[] positions = new float[triLen * 3]; //(x,y,z)
                float[] normals = new float[triLen * 3];
                float[] textureCoordinates = new float[triLen * 2]; //(u,v)

                // The three destination arrays must be allocated before this call because
                // expandTriangles writes into them, reading through the index array into the
                // source arrays.
                Renderers.expandTriangles(faceTriangles, facePositions, faceNormals,
                        faceTextureUcoordinates, faceTextureVcoordinates,
                        positions, normals, textureCoordinates);

                byte[] imgData = subject.getFaceTextureImageDataArray();
                int imgWidth = subject.getFaceTextureImageWidth();
                int imgHeight = subject.getFaceTextureImageHeight();
                Bitmap imgBitmap = Bitmaps.fromBytes(imgData, imgWidth, imgHeight);

                modelResources = new ModelResources(imgBitmap, faceTriangles, positions, normals,
                        textureCoordinates);
            }

            return modelResources;
        }

        /**
         * Follows the same steps as updateFace on the hair arrays, including the null return when
         * there is no hair triangle array.
         */
        public static ModelResources updateHair(FaceReconstruction subject) {
            ModelResources modelResources = null;

            int[] hairTriangles = subject.getHairTriangleArray();
            if (hairTriangles != null) {
                float[] hairPositions = subject.getHairPositionArray();
                float[] hairNormals = subject.getHairNormalArray();
                float[] hairTextureUcoordinates = subject.getHairTextureUcoordinates();
                float[] hairTextureVcoordinates = subject.getHairTextureVcoordinates();

                int triLen = hairTriangles.length;
                float[] positions = new float[triLen * 3]; //(x,y,z)
                float[] normals = new float[triLen * 3];
                float[] textureCoordinates = new float[triLen * 2]; //(u,v)

                Renderers.expandTriangles(hairTriangles, hairPositions, hairNormals,
                        hairTextureUcoordinates, hairTextureVcoordinates,
                        positions, normals, textureCoordinates);

                byte[] imgData = subject.getHairTextureImageDataArray();
                int imgWidth = subject.getHairTextureImageWidth();
                int imgHeight = subject.getHairTextureImageHeight();
                Bitmap imgBitmap = Bitmaps.fromBytes(imgData, imgWidth, imgHeight);

                modelResources = new ModelResources(imgBitmap, hairTriangles, positions, normals,
                        textureCoordinates);
            }

            return modelResources;
        }
    }
}

package com.drarevio.emotar.util;

public final class Renderers {

    private Renderers() {
    }

    /**
     * Expands indexed triangles into per-vertex buffers: output vertex i takes the data of source
     * vertex triangles[i]. Positions and normals have 3 floats per vertex, texture coordinates
     * interleave u and v. A null input leaves its output untouched, so callers pass null for both.
     */
    public static void expandTriangles(int[] triangles, float[] positions, float[] normals,
                                       float[] uCoordinates, float[] vCoordinates,
                                       float[] outPositions, float[] outNormals,
                                       float[] outTexCoords) {
        for (int i = 0; i < triangles.length; i++) {
            int vertex = triangles[i];
            if (positions != null) {
                System.arraycopy(positions, vertex * 3, outPositions, i * 3, 3);
            }
            if (normals != null) {
                System.arraycopy(normals, vertex * 3, outNormals, i * 3, 3);
            }
            if (uCoordinates != null && vCoordinates != null) {
                outTexCoords[i * 2] = uCoordinates[vertex];
                outTexCoords[i * 2 + 1] = vCoordinates[vertex];
            }
        }
    }
}

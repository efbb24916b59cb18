/*
 * Stand-in: the face engine SDK's error, which is not served. Written from FaceReconstruction,
 * which throws it with the engine's error code and without a throws clause, so it is unchecked.
 */
package com.htc.studio.facereconstruction;

public class FaceReconstructionException extends RuntimeException {
    public FaceReconstructionException(int errorCode) {
        super("Face engine error " + errorCode);
    }
}

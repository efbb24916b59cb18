package com.htc.studio.facereconstruction;

/**
 * An error the engine reported by its error code. FaceReconstruction throws it without a throws
 * clause, so it is unchecked.
 */
public class FaceReconstructionException extends RuntimeException {
    public FaceReconstructionException(int errorCode) {
        super("Face engine error " + errorCode);
    }
}

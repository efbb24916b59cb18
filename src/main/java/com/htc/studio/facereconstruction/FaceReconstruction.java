package com.htc.studio.facereconstruction;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 3D Face Reconstruction class, you can use this class to reconstruct 3D face model & hair model from given frontal face image.
 */
public class FaceReconstruction {

	private String TAG = "FaceReconstructionSDK_JAVA";
	private String TARGET_BASE_PATH = "/storage/sdcard0/FaceReconstruction/";

	/**
	 * Static, so every instance shares it. Calling setAssetManager on any instance replaces it for
	 * all of them, while TARGET_BASE_PATH stays per instance.
	 */
	private static AssetManager assetManager;
	private boolean isDebug_ = false;
	private String debugDir_ = "";
	private CameraParameters cameraP = null;
	private LightingParameters[] lightSourcesFace = null;
	private LightingParameters[] lightSourcesHair = null;
	
	/**
	 * Load needed shared libraries
	 */
	static {
		// the sequence must be careful
		System.loadLibrary("FaceReconstruction");
		// If either library fails to load, class initialization throws UnsatisfiedLinkError, and
		// the class cannot be used afterwards.
		System.loadLibrary("FaceReconstructionSDK_jni");
	}
	
	/**
	 * Set android.content.res.AssetManager from Context.getAssets().
	 * @param ast
	 * @param dataDir  data directory used by the native engine.
	 * @throws FaceReconstructionException
	 */
	public void setAssetManager(android.content.res.AssetManager ast,String dataDir) {
		// Replaces this instance's base path before it is handed to the engine. The asset manager
		// passed on is the static field, not the argument directly.
		TARGET_BASE_PATH = dataDir;
		FaceReconstruction.assetManager = ast;
		int[] errorCode = new int[1];
		nativeSetAssetManager(assetManager, TARGET_BASE_PATH, errorCode);
		if (errorCode[0] != 0) {
			// This method throws without a throws clause, so FaceReconstructionException is
			// unchecked. The throws clauses on other methods are documentation only, and callers
			// are not forced to catch it.
			throw new FaceReconstructionException(errorCode[0]);
		}
	}

	public final class LogLevel {}

	/**
     * Messages that indicate whether the performance of face detection is good or not. 
     */
	public enum FaceDetectionMsg {
		/**
		 * Only one face is detected at the frontal input image.
		 */
		FACE_MSG_SINGLE_FACE,
		/**
		 * Internal error occurs in face detection.
		 */
		FACE_MSG_ENGINE_ERROR,
		/**
		 * No face is detected at the frontal input image.
		 */
		FACE_MSG_NO_FACE,
		/**
		 *  All detected faces at the frontal input image are too small, the detected faces only cover a small area.
		 */
		FACE_MSG_FACES_AREA_TOO_SAMLL,
		/**
		 * At frontal input image, at least 2 faces are detected.
		 */
		FACE_MSG_MULTIPLE_FACES
	}

	/**
     * Messages about the quality of the facial landmarks that are used in reconstruction.
     */
	public enum FaceExpressionMsg {
		/**
		 * Detected landmarks are enough for the next reconstruction step.
		 */
		FACE_EXPRESSION_MSG_NORMAL,
		/**
		 * Landmarks are not enough for the next reconstruction step. 
		 */
		FACE_EXPRESSION_MSG_LANDMARKS_INCOMPLETE,
		/**
		 * The mouth is opened too much.
		 */
		FACE_EXPRESSION_MSG_MOUTH_OPENED,
		/**
		 * The eyes are closed too much.
		 */
		FACE_EXPRESSION_MSG_EYE_CLOSED,
		/**
		 * Internal error occurs in landmark detection.
		 */
		FACE_EXPRESSION_MSG_ENGINE_ERROR
	}

	/**
	 * Runs nativeInitialize() for every new instance, after the static block has loaded the
	 * libraries. The returned int is the handle that every other native call passes back, so each
	 * instance has its own engine session. The asset manager below is the exception: it is shared
	 * by all instances.
	 */
	private int sessionID_ = nativeInitialize();

	/**
	 * Release allocated resource.
	 */
	public void release() {
		// sessionID_ keeps its value after this call, and every method still passes it to the
		// engine. The object should not be used after release().
		nativeRelease(sessionID_);
	}
	
	/**
    * Initialize 3D face model. Use this function to prevent expensive initialize time in 3D face reconstruction or modification.
    * @throws FaceReconstructionException
    * @note When calling this function, it can significantly improve the performance to call this function
    *       1. After {@link #setAssetManager(AssetManager, String)}.
    */
	public void init3DFaceModel() throws FaceReconstructionException {
		// errorCode is a one-element out-parameter that the native side writes into. It starts at
		// 0, so a native call that leaves it untouched counts as success. Any nonzero value
		// becomes a FaceReconstructionException carrying that code, and every wrapper in this
		// class follows the same pattern.
		int[] errorCode = new int[1];
		nativeInit3DFaceModel(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
	}
	
	/**
    * Set the RGBA format frontal face image for the input of 3D face reconstruction.
    * @throws FaceReconstructionException
    * @param imageData RGBA format frontal face image data
    * @param imageWidth frontal face image width
    * @param imageHeight frontal face image height
    * @param needEnhance the flag that whether use image enhancement.
    * @note When calling this function, it can run much faster to call this function
    *       1. After {@link #detectFacesFrontal()}.
    *       2. Before {@link #modify3DFaceModel()} or {@link #modify3DHairModel()}.
    */
	public void setFrontalFaceImage(byte[] imageData, int imageWidth, int imageHeight, boolean needEnhance) throws FaceReconstructionException {
		Log.d(TAG,"setFrontalFaceImage()+");
		int[] errorCode = new int[1];
		// The native boolean result is discarded; only a nonzero errorCode counts as failure. The
		// array length is not checked here. RGBA input needs imageWidth*imageHeight*4 bytes, for
		// example 1,228,800 for 640x480.
		nativeSetFrontalFaceImage(sessionID_,
			imageData, imageWidth, imageHeight, needEnhance, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"setFrontalFaceImage()-");
	}

	/**
    * Set the parameter that controls the fat thin effect. 
    * @throws FaceReconstructionException
    * @param headWidthWeight  weight that controls the head width, from thinner to fatter
    * @note When calling this function, it can run much faster to call this function
    *       1. Before {@link #modify3DFaceModel()}.
    */	
	public void setHeadWidthParameter(float headWidthWeight) throws FaceReconstructionException {
		Log.d(TAG,"setHeadWidthParameter()+");
		int[] errorCode = new int[1];
		// The public name says head width, but the value goes to the native fat/thin parameter.
		nativeSetFatThinParameter(sessionID_, headWidthWeight, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"setHeadWidthParameter()-");
	}
	
	/**
    * Set the parameter that controls the forehead size. 
    * @throws FaceReconstructionException
    * @param foreHeadHeightWeight  weight that controls the forehead height
    * @note When calling this function, it can run much faster to call this function
    *       1. Before {@link #modify3DFaceModel()}.
    */	
	public void setHeadHeightParameter(float foreHeadHeightWeight) throws FaceReconstructionException {
		Log.d(TAG,"setHeadHeightParameter()+");
		int[] errorCode = new int[1];
		// The public name says head height, but the value goes to the native forehead parameter.
		nativeSetForeHeadParameter(sessionID_, foreHeadHeightWeight, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"setHeadHeightParameter()-");
	}
	
	/**
    * Modify the reconstructed 3D face model based on the current face modification parameters. Else this function will generate a 3D face model directly.
    * @throws FaceReconstructionException
    */	
	public void modify3DFaceModel() throws FaceReconstructionException {
		Log.d(TAG,"modify3DFaceModel()+");
		int[] errorCode = new int[1];
		nativeModify3DFaceModel(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"modify3DFaceModel()-");
	}

	/**
    * Modify the reconstructed 3D hair model based on the current hair style parameters. Else this function will generate a 3D hair model directly.
    * @throws FaceReconstructionException
    */	
	public void modify3DHairModel() throws FaceReconstructionException {
		Log.d(TAG,"modify3DHairModel()+");
		int[] errorCode = new int[1];
		nativeModify3DHairModel(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"modify3DHairModel()-");
	}

	/**
    * Detect faces from the current front face image.
    * @return A message about the quality of this face detection
    * @throws FaceReconstructionException
    * @note When calling this function, it can run much faster to call this function
    *       1. Before {@link #setFrontalFaceImage(byte[], int, int, boolean)}.
    */
	public FaceDetectionMsg detectFacesFrontal() throws FaceReconstructionException {
		Log.d(TAG,"detectFacesFrontal()+");
		int[] errorCode = new int[1];
		int fmsg = nativeDetectFacesFrontal(sessionID_, errorCode);
		// This log runs before errorCode is checked, so on failure it prints whatever value the
		// native call returned.
		Log.d(TAG,"detectFacesFrontal()- "+Integer.toString(fmsg));
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
 		}

		// The native int is used directly as the enum ordinal. The order of the FaceDetectionMsg
		// constants must therefore match the codes the engine returns, and reordering or inserting
		// a constant silently changes their meaning. A code outside 0..4 throws
		// ArrayIndexOutOfBoundsException.
		return FaceDetectionMsg.values()[fmsg];
	}

	/**
    * Detect 2D facial landmarks for the frontal face. 
    * @return A message which describes whether the current 2D facial landmarks are good for reconstruction
    * @param faceIdx Detected face index of the current frontal face input image
    * @throws FaceReconstructionException
    */	
	public FaceExpressionMsg detectLandmarksFrontal(int faceIdx) throws FaceReconstructionException {
		Log.d(TAG,"detectLandmarksFrontal()+");
		int[] errorCode = new int[1];
		int fmsg = nativeDetectLandmarksFrontal(sessionID_, faceIdx, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"detectLandmarksFrontal()-");
		// Same ordinal mapping as in detectFacesFrontal. The FaceExpressionMsg order must match
		// the engine's codes, and a value outside 0..4 throws ArrayIndexOutOfBoundsException.
		return FaceExpressionMsg.values()[fmsg];
	}
	
	/**
    * Store current reconstructed 3D face model into file specified by filePath
    * @throws FaceReconstructionException
    * @param fileUri where the 3D face model will be saved
    * @note this model can be reloaded by using {@link #loadCustomizedFaceModel(Uri)}.
    */	
	public void saveCustomizedFaceModel(Uri fileUri) throws FaceReconstructionException {
		// The decoded path, without file:// and percent escapes
		String filePath = fileUri.getPath();
		int[] errorCode = new int[1];
		nativeSaveCustomizedFaceModel(sessionID_, filePath
				, null // faceTexture
				, 0	// faceTextureWidth
				, 0	// faceTextureHeight
				, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
 		}
	}
	
	/**
    * Load a 3D face file (*.csm) to use current SDK for later operation, ex: 2D material rendering, hair modification, etc
    * @throws FaceReconstructionException
    * @param fileUri  where the 3D face will be loaded
    * @note this function is designed to load the saved file from {@link #saveCustomizedFaceModel(Uri)}
    */	
	public void loadCustomizedFaceModel(Uri fileUri) throws FaceReconstructionException {
		// The decoded path, without file:// and percent escapes
		String filePath = fileUri.getPath();
		int[] errorCode = new int[1];
		nativeLoadCustomizedFaceModel(sessionID_, filePath, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
 		}
	}
	
	/**
    * Reconstruct 3D model from the given frontal face image.
    * @param callbacks  you could get the reconstruction progress by using 
    *           {@link ReconstructionProgressCallback#onReconstructionProgress(float)} after calling this function.
    * @throws FaceReconstructionException
    */	
	public void reconstruct(ReconstructionProgressCallback callbacks)
		throws FaceReconstructionException {
		Log.d(TAG,"reconstruct()+");
		if(callbacks != null) {
			// The monitor thread starts before nativeReconstruct, which blocks this thread until
			// it returns. The monitor therefore polls the same session from a second thread while
			// reconstruction runs, and the callback runs on that thread, not the caller's. A null
			// callback starts no monitor.
			new Thread(new ProgressMonitor(this, callbacks)).start();
		}

		int[] errorCode = new int[1];
		// Blocks until the engine returns. If it fails, the exception is thrown here, and this
		// does not stop a running monitor thread.
		nativeReconstruct(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		Log.d(TAG,"reconstruct()-");
	}

	public interface ReconstructionProgressCallback {
		/**
        * Callback function, developers can get current progress of 3D model reconstruction process by using this callback function.
        */
		public void onReconstructionProgress(float progress);
	}

	/** 
	* A thread to monitor current progress of reconstructing a 3D model
	*/
	private class ProgressMonitor implements Runnable {
	    private ReconstructionProgressCallback callbacks_ ;
	    private FaceReconstruction faceRecon_;
	    public ProgressMonitor(FaceReconstruction faceRecon,
	    	ReconstructionProgressCallback callbacks) {
	    	faceRecon_ = faceRecon;
	        callbacks_ = callbacks;
	    }

	    /**
	     * Sleeps first, so the first report comes after about 100 ms. The loop ends only when a
	     * poll returns 100 or more, or fails. It does not watch whether nativeReconstruct has
	     * returned. An interrupt is printed and polling continues.
	     */
	    public void run() {
	    	float progress = 0;
	    	do {
	    		try {
	    			Thread.sleep(100);
	    		}catch (InterruptedException e){
	    			e.printStackTrace();
	    		}

	    		// Preset to -1 so a failed poll is reported to the callback as -1. That value also
	    		// ends the loop, because the loop condition needs progress >= 0.
	    		progress = -1;
    			try {
		        	progress = faceRecon_.getReconstructionProgress();
		        } catch (FaceReconstructionException e) {
		        }
		        // Called on the monitor thread after every poll, including the final value that
		        // ends the loop (100 or more, or -1).
		        callbacks_.onReconstructionProgress(progress);
		    }while(progress < 100f && progress >=0f);
	    }
	}

	/**
    * @throws FaceReconstructionException
    * @return Percentage of progression.
    * @note Use this function to get current 3D face reconstruction progress.
    * @see {@link #reconstruct(ReconstructionProgressCallback)}
    */
	public float getReconstructionProgress()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float progress = nativeGetReconstructionProgress(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return progress;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The indice of detected faces in input image.
    * @see {@link #detectFacesFrontal()}
    */
	public int[] getDetectedFacesFrontal()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int []indice = nativeGetDetectedFacesFrontal(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return indice;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The indice of the usable face landmarks. 
    */
	public int[] getUsedFrontalLandmarkIndice()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int []indice = nativeGetUsedFrontalLandmarkIndice(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return indice;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return Number of current hair colors.
    */
	public int getCurrentHairColorNumber()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int number = nativeGetCurrentHairColorNumber(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}

		return number;
	}
	
	/**
    * @throws FaceReconstructionException
    * @param nColorId Current hair color id
    * @return The RGBA color value of the hair reprenstative color.
    */
	public int[] getHairReprColor(int nColorId)
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int[] colorRGBA = nativeGetHairReprColor(sessionID_, nColorId, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return colorRGBA;
	}
	
	/**
    * Change current hair color to the given color.
    * @throws FaceReconstructionException
    * @param nColorId Hair color id
    */
	public void changeHairColor(int nColorId) throws FaceReconstructionException {
		int[] errorCode = new int[1];
		nativeChangeHairColor(sessionID_, nColorId, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
	}
	
	/**************3D face model information****************/
	
	/**
    * @throws FaceReconstructionException
    * @return 3D position of the current reconstructed 3D face model.
    * @note If {@link #modify3DFaceModel()} got executed, the 3D position information of the current modified 3D face model will be returned.
    */
	
	public float[] getFacePositionArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] positionArray = nativeGetFacePositionArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return positionArray;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return Normal vector of the current reconstructed 3D face model.
    * @see {@link #getFacePositionArray()}
    */
	public float[] getFaceNormalArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 
		float[] normalArray = nativeGetFaceNormalArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return normalArray;
	}
		
	/**
    * @throws FaceReconstructionException
    * @return Triangle vertex information of the current reconstructed 3D face model.
    * @see {@link #getFacePositionArray()}
    */
	public int[] getFaceTriangleArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 		
		int[] triangleArray = nativeGetFaceTriangleArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return triangleArray;
	}
		
	/**
    * @throws FaceReconstructionException
    * @return The RGBA format image data of the current reconstructed 3D face model.
    */
	public byte[] getFaceTextureImageDataArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 
		byte[] imdata = nativeGetFaceTextureImageDataArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return imdata;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The image width of the current reconstructed 3D face model.
    */
	public int getFaceTextureImageWidth()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 
		int w = nativeGetFaceTextureImageWidth(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return w;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The image height of the current reconstructed 3D face model.
    */
	public int getFaceTextureImageHeight()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int h = nativeGetFaceTextureImageHeight(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return h;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return U coordinate of the current reconstructed 3D face model.
    */
	public float[] getFaceTextureUcoordinates()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 		
		float[] u = nativeGetFaceTextureUcoordinates(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return u;
	}

	/**
    * @throws FaceReconstructionException
    * @return V coordinate of the current reconstructed 3D face model.
    */
	public float[] getFaceTextureVcoordinates()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 		
		float[] v = nativeGetFaceTextureVcoordinates(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return v;
	}
	
	/************* 3D hair model information ***************/
	
	/**
    * @throws FaceReconstructionException
    * @return 3D position of the current reconstructed 3D hair model.
    * @note If {@link #modify3DHairModel()} got executed, the 3D position information of the current 3D hair will be returned.	
    */
	public float[] getHairPositionArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 		
		float[] positionArray = nativeGetHairPositionArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return positionArray;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return Normal vector of the current reconstructed 3D hair model.
    * @see {@link #getHairPositionArray()}
    */
	public float[] getHairNormalArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 		
		float[] normalArray = nativeGetHairNormalArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return normalArray;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return Triangle vertex information of the current reconstructed 3D hair model.
    * @see {@link #getHairPositionArray()}
    */
	public int[] getHairTriangleArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 
		int[] triangleArray = nativeGetHairTriangleArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return triangleArray;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The RGBA format image data of the current reconstructed 3D hair model.
    */
	public byte[] getHairTextureImageDataArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		byte[] imdata = nativeGetHairTextureImageDataArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return imdata;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The image width of the current reconstructed 3D hair model.
    */
	public int getHairTextureImageWidth()
	throws FaceReconstructionException {
		int[] errorCode = new int[1]; 
		int w = nativeGetHairTextureImageWidth(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
		return w;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return The image height of the current reconstructed 3D hair model.
    */
	public int getHairTextureImageHeight()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int h = nativeGetHairTextureImageHeight(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return h;
	}

	/**
    * @throws FaceReconstructionException
    * @return U coordinate of the current reconstructed 3D hair model.
    */
	public float[] getHairTextureUcoordinates()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] u = nativeGetHairTextureUcoordinates(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return u;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return V coordinate of the current reconstructed 3D hair model.
    * @note Use this function to get V coordinate of the 3D hair model.
    * @note When calling this function, it would run much faster to call this function
    *       1. After {@link #loadCustomizedFaceModel(Uri)}.
    *       2. After {@link #modify3DHairModel()}.
    */	
	public float[] getHairTextureVcoordinates()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] v = nativeGetHairTextureVcoordinates(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return v;
	}

	/**
    * @throws FaceReconstructionException
    * @param w Preferred max width of expression 2D material
    * @param h Preferred max height of expression 2D material
    */	
	public void setMaxExpression2DMaterialWidthHeight(int w, int h)
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		nativeSetMaxExpression2DMaterialWidthHeight(sessionID_, w, h, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
	}

	/**
    * @throws FaceReconstructionException
    * @param hairFileUri  Path of the hair style file (*.hsm)
    */	
	public void changeHairStyle(Uri hairFileUri) throws FaceReconstructionException {
			// The decoded path, without file:// and percent escapes
		String hairFilePath = hairFileUri.getPath();
		Log.d("","hairFileUri = "+hairFilePath);
		int[] errorCode = new int[1];
		nativeChangeHairStyleUri(sessionID_, hairFilePath, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}		
	}	

	/**
    * @throws FaceReconstructionException
    * @param materialFileUri  Path of the 2D material file (*.m2d)
    */	
	public void change2DMaterial(Uri materialFileUri) throws FaceReconstructionException {
		String materialFilePath = materialFileUri.getPath();
		Log.d("","[change2DMaterial] materialFileUri = "+materialFilePath);
		int[] errorCode = new int[1];
        nativeChange2DMaterial(sessionID_, materialFilePath, errorCode);
        if (errorCode[0] != 0) {
        	throw new FaceReconstructionException(errorCode[0]);
        }
	}	

	/**
    * @throws FaceReconstructionException
    * @param frameIdx  Index of current 2D material frame
    * @return Current 2D material B image
    */
	public Bitmap getCurrent2DMaterialBImage(int frameIdx) throws FaceReconstructionException {
		int[] imgWH = new int[2];
		int[] errorCode = new int[1];
		// frameIdx is an int here, but the native parameter is a float, so it is widened. Integers
		// above 2^24 (16,777,216) do not convert exactly.
		byte[] rgba = nativeGetCur2DMaterialBImage(sessionID_, frameIdx, imgWH, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		// imgWH is filled by the native call, with width at index 0 and height at index 1. A null
		// pixel array with errorCode 0 yields a null Bitmap rather than an exception.
		return (rgba == null) ? null : getBitmapFromRGBA(rgba, imgWH[0], imgWH[1]);
	}

	/**
    * @throws FaceReconstructionException
    * @param frameIdx  Index of current 2D material frame
    * @return Current 2D material F image
    */
	public Bitmap getCurrent2DMaterialFImage(int frameIdx) throws FaceReconstructionException {
		int[] imgWH = new int[2];
		int[] errorCode = new int[1];
		byte[] rgba = nativeGetCur2DMaterialFImage(sessionID_, frameIdx, imgWH, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return (rgba == null) ? null : getBitmapFromRGBA(rgba, imgWH[0], imgWH[1]);
	}

	/**
    * @throws FaceReconstructionException
    * @param frameIdx  Index of current 2D material frame
    * @param applyTran  Whether 2D position is affected by 3D position.
    * @param scale3Dto2D  Scale from 3D coordinate to 2D pixel.
    * @return Current face position array
    */
	public float[] getCurrentExpressionFacePositionArray(int frameIdx,
															boolean applyTran,
															float scale3Dto2D)
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] posArray = nativeGetCurExpFacePositionArray(sessionID_
														, frameIdx
														, applyTran
														, scale3Dto2D
														, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return posArray;
	}

	/**
    * @throws FaceReconstructionException
    * @param frameIdx  Index of current 2D material frame
    * @param applyTran  Whether 2D position is affected by 3D position.
    * @param scale3Dto2D  Scale from 3D coordinate to 2D pixel.
    * @return Current hair position array
    */
	public float[] getCurrentExpressionHairPositionArray(int frameIdx,
															boolean applyTran,
															float scale3Dto2D)
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] posArray = nativeGetCurExpHairPositionArray(sessionID_
														, frameIdx
														, applyTran
														, scale3Dto2D
														, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return posArray;
	}

	/**
    * @throws FaceReconstructionException
    * @param expFileUri  Path of the expression(2D material) file (*.m2d)
    */
	public void loadExpressionFile(Uri expFileUri)
	throws FaceReconstructionException {
		String expFilePath = expFileUri.getPath();
		Log.d("","expFileUri = "+expFileUri);
		int[] errorCode = new int[1];
        nativeAddAnExpressionFromFile(sessionID_, expFilePath, errorCode);
        if (errorCode[0] != 0) {
        	throw new FaceReconstructionException(errorCode[0]);
        }
	}

	/**
    * @throws FaceReconstructionException
    * @return Whether there is no expression in current SDK manager
    */
	public boolean getIsExpressionEmpty()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		boolean val = nativeGetIsExpressionEmpty(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}

		return val;
	}

	/******************** 2D material information *********************/

	/**
    * @throws FaceReconstructionException
    * @return Position of the vertices of the material plane.
    */
	public float[] get2DMaterialPlanePositionArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] posArray = nativeGet2DMaterialPlanePositionArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return posArray;
	}

	/**
    * @throws FaceReconstructionException
    * @return Triangle vertex information of the material plane.
    */	
	public int[] get2DMaterialPlaneTriangleArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		int[] triangleArray = nativeGet2DMaterialPlaneTriangleArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return triangleArray;
	}

	/**
    * @throws FaceReconstructionException
    * @return The vertex U coordinates of the material plane.
    */
	public float[] get2DMaterialPlaneUcoordinateArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] ucoArray = nativeGet2DMaterialPlaneUcoordinateArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return ucoArray;
	}

	/**
    * @throws FaceReconstructionException
    * @return The vertex V coordinates of the material plane
    */
	public float[] get2DMaterialPlaneVcoordinateArray()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] vcoArray = nativeGet2DMaterialPlaneVcoordinateArray(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return vcoArray;	
	}
	
	/**
    * @throws FaceReconstructionException
    * @return Camera position of current reconstructed 3D face model.
    */
	public float[] getCameraPos()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] posArray = nativeGetCameraPos(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return posArray;
	}
	
	/**
    * @throws FaceReconstructionException
    * @return Camera position of current reconstructed 3D face model for emoticon avatar.
    */
	public float[] getCameraPosForEmoticon()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		float[] posArray = nativeGetCameraPosForEmoticon(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
		return posArray;
	}	
	
	/**
    * @throws FaceReconstructionException
    * @note Use this function to reset the current face image.
    */
	public void resetFace()
	throws FaceReconstructionException {
		int[] errorCode = new int[1];
		nativeResetFace(sessionID_, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
	}

	
	/*****SDK Setting*****/
	
	public void setLoggingLevel(int logLevel) throws FaceReconstructionException {
		int[] errorCode = new int[1];
		nativeSetLoggingLevel(sessionID_, logLevel, errorCode);
		if (errorCode[0] != 0) {
			throw new FaceReconstructionException(errorCode[0]);
		}
	}

	
	
	/**
    * Used with 3D face model and hair model.
    * @return Camera parameter for Head
    * @example 
     <table>
		<tr>
			<td>Camera parameter</td>
			<td>Head model render</td>
		</tr>
		<tr>
			<td><img src="../images/3DModel_Camera_parameter.gif"></td>
			<td><img src="../images/HeadModel_View_3DModel.bmp"></td>
		</tr>
		<tr>
			<td>Face material render</td>
			<td>Head material render</td>
		</tr>
		<tr>
			<td><img src="../images/HeadMaterial.bmp"></td>
			<td><img src="../images/3DMaterial.gif"></td>
		</tr>
	</table>
    */
	public CameraParameters getViewHeadCameraParameter() {
		// Reads three values from the array, so the engine must return at least x, y and z.
		// getCameraPos may throw FaceReconstructionException, which passes straight through this
		// method.
		float[] cameraPos = getCameraPos();
		// Only the position comes from the engine. The other nine arguments are fixed and
		// identical to the emoticon variant. Each call builds a new object and also stores it in
		// cameraP.
		cameraP = new CameraParameters(cameraPos[0], cameraPos[1], cameraPos[2],
										0f, 0f, -1.0f, 
										0f, 1.0f, 0f, 1.0f, 1000.0f, 20.0f);
		return cameraP;
	}
	
	/**
     * Used for rendering emoticon avatar
     * @return Camera parameter for Emoticon
     * @note Same with {@link #getViewHeadCameraParameter()}, except this function is used in Emoticon avatar.
     */
	public CameraParameters getViewEmoticonCameraParameter() {
		float[] cameraPos = getCameraPosForEmoticon();
		// Same fixed camera setup as getViewHeadCameraParameter; only the position source differs.
		// This call also overwrites cameraP.
		cameraP = new CameraParameters(cameraPos[0], cameraPos[1], cameraPos[2],
										0f, 0f, -1.0f, 
										0f, 1.0f, 0f, 1.0f, 1000.0f, 20.0f);
		return cameraP;
	}
	
	/**
    * Lighting parameter for rendering face model and hair model.
    * @return a set of lighting parameters of face model (Ambient + Diffuse_Strong_point).
    */
	public LightingParameters[] getAllFaceLightSources() {
		final int NUMBER_OF_LIGHTS = 4;
		// Built only on the first call and kept for this instance. The four slots hold one ambient
		// light followed by three strong point lights, all with specular power 0.
		if (lightSourcesFace == null) {
			lightSourcesFace = new LightingParameters[NUMBER_OF_LIGHTS];
			//ambient
			lightSourcesFace[0] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.AMBIENT_L, 0.5f, // light
														    //ambientRatio
														    0f, 0f, 0f, // position X,Y,Z
														    1f, 1f, 1f, // dir x,y,z of the direction
														    0f);        //specularPower
			//Diffuse_strong_point	
			lightSourcesFace[1] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.DIFFUSE_STRONG_POINT_L,
															0.5f,	//ambientRatio
															50f, 50f, 50f, //position X, Y, Z
															1f, 1f, 1f, //direction x,y,z
															0f);        //specularPower
			//Diffuse_strong_point	
			lightSourcesFace[2] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.DIFFUSE_STRONG_POINT_L,
															0.5f,	//ambientRatio
															-50f, 50f, 50f, //position X, Y, Z
															1f, 1f, 1f, 	//direction x,y,z
															0f);        	//specularPower
			//Diffuse_strong_point	
			lightSourcesFace[3] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.DIFFUSE_STRONG_POINT_L,
															0.5f,	 //ambientRatio
															0f, -150f, 200f, //position X, Y, Z
															1f, 1f, 1f, //direction x,y,z
															0f);        //specularPower
		}

		// Array clone is shallow. The caller gets a new array, but its elements are the cached
		// LightingParameters objects, so changing an element changes what later calls return.
		// Replacing a slot in the returned array does not touch the cache.
		return lightSourcesFace.clone();
	}
	
	/**
    * Lighting parameter for rendering face model and hair model.
    * @return a set of lighting parameters of hair model.
    */
	public LightingParameters[] getAllHairLightSources() {
		final int NUMBER_OF_LIGHTS = 4;
		// Same lazy caching as the face lights. Here the three non-ambient lights are specular
		// directional ones with specular power 32 instead of 0.
		if (lightSourcesHair == null) {
			lightSourcesHair = new LightingParameters[NUMBER_OF_LIGHTS];
			//ambient
			lightSourcesHair[0] =
					new LightingParameters(LightingParameters.LIGHT_TYPE.AMBIENT_L, //light
																0.5f, // ambientRatio
																0f, 0f, 0f, //position X, Y, Z
																1f, 1f, 1f, //direction x,y,z,
																0f);        //specularPower

			lightSourcesHair[1] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.DIFFUSE_SPECULAR_DIRECTIONAL_L,
																0.5f, //ambientRatio
																50f, 50f, 50f, //position X, Y, Z
																1f, 1f, 1f, //direction x,y,z,
																32f);       //specularPower
	
			lightSourcesHair[2] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.DIFFUSE_SPECULAR_DIRECTIONAL_L,
																0.5f, //ambientRatio
																-50f, 80f, 50f, //position X, Y, Z
																1f, 1f, 1f, //direction x,y,z,
																32f);       //specularPower
	
			lightSourcesHair[3] =
				new LightingParameters(LightingParameters.LIGHT_TYPE.DIFFUSE_SPECULAR_DIRECTIONAL_L,
																0.5f, //ambientRatio
																0f, -150f, 200f, //position X, Y, Z
																1f, 1f, 1f, //direction x,y,z,
																32f);       //specularPower
		}

		// Shallow clone, as for the face lights: the element objects are shared with the cache.
		return lightSourcesHair.clone();
	}

	private Bitmap getBitmapFromRGBA(byte[] rgba, int width, int height) {
		// ARGB_8888 stores each pixel as four bytes in R, G, B, A memory order, so RGBA bytes from
		// the engine can be copied in unchanged. The array must hold at least width*height*4
		// bytes; for 256x256 that is 262,144. A buffer that is too short makes
		// copyPixelsFromBuffer throw.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));

		return bmp;
	}

	// Native method interface
	private native void nativeSetAssetManager(android.content.res.AssetManager assetManager, String targetBasePath, int[] errorCode);
	private native int nativeInitialize();
	private native void nativeRelease(int sessionID);
	private native void nativeInit3DFaceModel(int sessionID, int[] errorCode);
	private native boolean nativeSetFrontalFaceImage(int sessionID, byte[] imageData, int imageWidth, int imageHeight, boolean needEnhance, int[] errorCode);
	private native void nativeSetFatThinParameter(int sessionID, float headWidthWeight, int[] errorCode);
	private native void nativeSetForeHeadParameter(int sessionID, float foreHeadHeightWeight, int[] errorCode);
	private native void nativeModify3DFaceModel(int sessionID, int[] errorCode);
	private native void nativeModify3DHairModel(int sessionID, int[] errorCode);
	private native int nativeDetectFacesFrontal(int sessionID, int[] errorCode);
	private native int nativeDetectLandmarksFrontal(int sessionID, int faceIdx, int[] errorCode);
	private native void nativeSaveCustomizedFaceModel(int sessionID, String filePath, byte[] faceTexture, int faceTextureWidth, int faceTextureHeight, int[] errorCode);
	private native void nativeLoadCustomizedFaceModel(int sessionID, String filePath, int[] errorCode);
	private native boolean nativeReconstruct(int sessionID, int[] errorCode);
	private native float nativeGetReconstructionProgress(int sessionID, int[] errorCode);
	private native int[] nativeGetDetectedFacesFrontal(int sessionID, int[] errorCode);
	private native int[] nativeGetUsedFrontalLandmarkIndice(int sessionID, int[] errorCode);
	private native int nativeGetCurrentHairColorNumber(int sessionID, int[] errorCode);
	private native int[] nativeGetHairReprColor(int sessionID, int nColorId, int[] errorCode);
	private native boolean nativeChangeHairColor(int sessionID, int nColorId, int[] errorCode);
	private native boolean nativeChangeHairStyleUri(int sessionID, String filePath, int[] errorCode);
	private native boolean nativeChange2DMaterial(int sessionID, String filePath, int[] errorCode);
	private native float[] nativeGetFacePositionArray(int sessionID, int[] errorCode);
	private native float[] nativeGetFaceNormalArray(int sessionID, int[] errorCode);
	private native int[] nativeGetFaceTriangleArray(int sessionID, int[] errorCode);
	private native byte[] nativeGetFaceTextureImageDataArray(int sessionID, int[] errorCode);
	private native int nativeGetFaceTextureImageWidth(int sessionID, int[] errorCode);
	private native int nativeGetFaceTextureImageHeight(int sessionID, int[] errorCode);
	private native float[] nativeGetFaceTextureUcoordinates(int sessionID, int[] errorCode);
	private native float[] nativeGetFaceTextureVcoordinates(int sessionID, int[] errorCode);
	private native float[] nativeGetHairPositionArray(int sessionID, int[] errorCode);
	private native float[] nativeGetHairNormalArray(int sessionID, int[] errorCode);
	private native int[] nativeGetHairTriangleArray(int sessionID, int[] errorCode);
	private native byte[] nativeGetHairTextureImageDataArray(int sessionID, int[] errorCode);
	private native int nativeGetHairTextureImageWidth(int sessionID, int[] errorCode);
	private native int nativeGetHairTextureImageHeight(int sessionID, int[] errorCode);
	private native float[] nativeGetHairTextureUcoordinates(int sessionID, int[] errorCode);
	private native float[] nativeGetHairTextureVcoordinates(int sessionID, int[] errorCode);
	private native void nativeSetMaxExpression2DMaterialWidthHeight(int sessionID, int w, int h, int[] errorCode);
	private native float[] nativeGetCameraPos(int sessionID, int[] errorCode);
	private native float[] nativeGetCameraPosForEmoticon(int sessionID, int[] errorCode);
	private native byte[] nativeGetCur2DMaterialFImage(int sessionID, float frameIdx, int dim[], int[]errorCode);
	private native byte[] nativeGetCur2DMaterialBImage(int sessionID, float frameIdx, int dim[], int[]errorCode);
	private native float[] nativeGetCurExpFacePositionArray(int sessionID, float frameIdx, boolean applyTran, float scale3Dto2D, int[] errorCode);
	private native float[] nativeGetCurExpHairPositionArray(int sessionID, float frameIdx, boolean applyTran, float scale3Dto2D, int[] errorCode);
	private native boolean nativeAddAnExpressionFromFile(int sessionID, String filePath, int[] errorCode);
	private native boolean nativeGetIsExpressionEmpty(int sessionID, int[] errorCode);
	private native float[] nativeGet2DMaterialPlanePositionArray(int sessionID, int[] errorCode);
	private native int[] nativeGet2DMaterialPlaneTriangleArray(int sessionID, int[] errorCode);
	private native float[] nativeGet2DMaterialPlaneUcoordinateArray(int sessionID, int[] errorCode);
	private native float[] nativeGet2DMaterialPlaneVcoordinateArray(int sessionID, int[] errorCode);
	private native void nativeResetFace(int sessionID, int [] errorCode);
	private native void nativeSetLoggingLevel(int sessionID, int logLevel, int[] errorCode);
}

/*
 * Drives one device camera for a native frame consumer and feeds it NV21 preview frames. Camera
 * work runs on a single worker thread through three reusable runnables: the init runnable opens a
 * camera (front if present, else back), then the start runnable picks the largest preview size and
 * starts a buffered preview. Each frame is handed to the GL view's queue, passed to native code,
 * and its buffer is returned to the camera. numberOfCapturers, wantsToStartCapture and
 * isCameraCreated let startCapture come before or after the camera exists. init must run before
 * any capture, and pausing tears everything down except the capturer count.
 */
package com.garlano.utils.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.garlano.kidsbookreader.KidsBookReader;
import com.garlano.utils.lib.GarlanoWorkerThread;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GarlanoCameraUtils {
	/**
	 * The single preview buffer handed to the camera; each frame is written into it and it is
	 * re-queued after native code has read it.
	 */
	private static byte[] cameraRawData = null;

	/**
	 * GL view whose event queue carries each frame to native code; frames are skipped once the
	 * view has been collected.
	 */
	private static WeakReference<Cocos2dxGLSurfaceView> glViewWeakReference;
	/**
	 * Surface passed to setPreviewDisplay before the preview starts; set by init, so init must
	 * come before any start runnable runs.
	 */
	private static WeakReference<SurfaceView> mCameraDummySurfaceView = null;

	public static GarlanoWorkerThread mCameraThread = null;
	public static Camera mCamera = null;
	public static Camera.PreviewCallback mCameraPreviewCallback = null;
	public static AppgenInitCameraRunnable initCameraRunnable = null;
	public static AppgenStartCaptureRunnable startCaptureRunnable = null;
	public static AppgenStopCaptureRunnable stopCaptureRunnable = null;
	/**
	 * Count of active startCapture callers; releaseCamera leaves it alone, which is what lets
	 * ProcessAppOnResume restart capture after a pause.
	 */
	public static int numberOfCapturers = 0;
	private static boolean isUsingBackCamera = false;
	/**
	 * Atomic because it is set on the caller's thread and read by the init runnable on the worker
	 * thread; it marks a start request made before the camera was open.
	 */
	private static AtomicBoolean wantsToStartCapture = new AtomicBoolean(false);
	private static AtomicBoolean isCameraCreated = new AtomicBoolean(false);
	
	public static void init(KidsBookReader pContext) {
		mCameraDummySurfaceView = new WeakReference<SurfaceView>(pContext.getmCameraDummySurfaceView());
		glViewWeakReference = new WeakReference<Cocos2dxGLSurfaceView>(pContext.getGLSurfaceView());
	}

	/**
	 * Rebuilds the worker thread and runnables and reopens the camera, then restarts the preview,
	 * only if some capturer was still active when the app paused.
	 */
	public static void ProcessAppOnResume() {
		if (numberOfCapturers > 0) {
			wantsToStartCapture.set(true);
			initCapture();
		}
	}
	
	public static void ProcessAppOnPause() {
		releaseCamera();
	}
	
	/**
	 * Called first by the init runnable so an already open camera is released before another is
	 * opened.
	 */
	public static void releaseCameraAndPreview() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Returns the index of the first front-facing camera, or -1 when there is none; with cameras
	 * {0: back, 1: front} it returns 1.
	 */
	public static int getFrontFacingCameraIdIfPossible() {
		int cameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		
		return cameraId;
	}
	
	public static int getBackFacingCameraIdIfPossible() {
		int cameraId = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numberOfCameras = Camera.getNumberOfCameras();
		
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		
		return cameraId;
	}
	
	/**
	 * Builds the runnables and starts the worker thread lazily, so it also works after
	 * releaseCamera has cleared them. The open is queued only while mCamera is null, so repeated
	 * calls do not reopen a camera that is already held.
	 */
	public static void initCapture() {
		if (initCameraRunnable == null) {
			initCameraRunnable = new AppgenInitCameraRunnable();
		}
		if (startCaptureRunnable == null) {
			startCaptureRunnable = new AppgenStartCaptureRunnable();
		}

		if (stopCaptureRunnable == null) {
			stopCaptureRunnable = new AppgenStopCaptureRunnable();
		}

		if (mCameraThread == null) {
			mCameraThread = new GarlanoWorkerThread();
			mCameraThread.start();
		}

		if (mCamera == null) {
			mCameraThread.doRunnable(initCameraRunnable);
		}
	}
	
	private static boolean shouldFlipImageHorizontally() {
		return !isUsingBackCamera;
	}
	
	/**
	 * Before the camera is open the request is only recorded; the init runnable reads the flag
	 * when it finishes and starts the preview then.
	 */
	public static void startCapture() {
		numberOfCapturers++;
		
		if (isCameraCreated.get()) {
			doStartCapture();
		} else {
			wantsToStartCapture.set(true);
		}
	}
	
	private static void doStartCapture() {
		Log.i("Kids", "numberOfCapturers " + numberOfCapturers);
		if (mCameraThread != null && numberOfCapturers > 0) {
			Log.i("Kids", "startCaptureRunnable");
			mCameraThread.doRunnable(startCaptureRunnable);
		}
	}
	
	public static void stopCapture() {
		// Example: two startCapture calls make the count 2; the first stopCapture brings it to 1
		// and the preview keeps running, and the second brings it to 0 and queues the stop.
		numberOfCapturers--;
		
		// Cleared so that an init still pending on the worker thread does not start a preview
		// nobody wants.
		wantsToStartCapture.set(false);
		
		if (mCamera != null) {
			Log.i("Kids", "numberOfCapturers " + numberOfCapturers);
			if (mCameraThread != null && numberOfCapturers <= 0) {
				Log.i("Kids", "stopCaptureRunnable");
				mCameraThread.doRunnable(stopCaptureRunnable);
	        }
		}
	}
	
	/**
	 * Runs on the caller's thread, not the worker. The callback is detached before stopPreview and
	 * release, and isCameraCreated is cleared so a later startCapture waits for a fresh open.
	 */
	public static void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		if (mCameraThread != null) {
			mCameraThread.quit();
			mCameraThread = null;
		}
		
		mCameraPreviewCallback = null;
		initCameraRunnable = null;
		startCaptureRunnable = null;
		stopCaptureRunnable = null;
		cameraRawData = null;
		
		isCameraCreated.set(false);
	}
	
	/**
	 * Receives one NV21 frame together with the preview width and height it was captured at.
	 */
	private static native void nativeOnNewCameraYUVFrameIsReady(byte[] imageData, int width, int height);
	
	private static class AppgenStopCaptureRunnable implements Runnable {
		@Override
		public void run() {
			mCamera.stopPreview();
			Log.i("AppgenStopCaptureRunnable", "stopPreview stopped successfully");
		}
	}
	
	private static class AppgenStartCaptureRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// An IOException here is only logged, and the steps below still try to set up and
				// start the preview.
				mCamera.setPreviewDisplay(mCameraDummySurfaceView.get().getHolder());
				
				Log.i("AppgenStartCaptureRunnable", "setPreviewDisplay set successfully");
			} catch (IOException e) {
				Log.e("AppgenStartCaptureRunnable", "failed to setPreviewDisplay");
				e.printStackTrace();
			}
			
			Camera.Parameters cameraParameters = mCamera.getParameters();
			cameraParameters.setPreviewFormat(ImageFormat.NV21);
			
			// Pick the preview size with the largest pixel count
			List<Camera.Size> cameraSizes = cameraParameters.getSupportedPreviewSizes();
			// The search starts from the first supported size and replaces it only on a strictly
			// larger count. With 640x480, 1280x720 and 960x960, the first of the two 921600-pixel
			// sizes, 1280x720, wins.
			Camera.Size bestCameraSize = cameraSizes.get(0);
			int highestPixel = bestCameraSize.width * bestCameraSize.height;
			int pixelCount;
			
			Log.i("AppgenStartCaptureRunnable", "cameraSizes(" + cameraSizes.size() + ")");
			for (Camera.Size eachCameraSize : cameraSizes) {
				pixelCount = eachCameraSize.width * eachCameraSize.height;
				if (pixelCount > highestPixel) {
					highestPixel = pixelCount;
					bestCameraSize = eachCameraSize;
				}
				Log.i("AppgenStartCaptureRunnable", ">>> [" + eachCameraSize.width + "x" + eachCameraSize.height + "]");
			}
			Log.i("AppgenStartCaptureRunnable", "=== BestCamera = [" + bestCameraSize.width + "x" + bestCameraSize.height + "]");
			
			cameraParameters.setPreviewSize(bestCameraSize.width, bestCameraSize.height);
			mCamera.setParameters(cameraParameters);
			
			cameraRawData = new byte[bestCameraSize.width * bestCameraSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21)];
			// Only this one buffer is queued, so the camera drops frames until the callback gives
			// it back.
			mCamera.addCallbackBuffer(cameraRawData);
			
			if (mCameraPreviewCallback == null) {
				mCameraPreviewCallback = new AppgenCameraPreviewCallback();
			}
			
			mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);
			
			mCamera.startPreview();
			Log.i("AppgenStartCaptureRunnable", "startPreview started successfully");
		}
	}
	
	private static class AppgenCameraPreviewCallback implements Camera.PreviewCallback {
		@Override
		public void onPreviewFrame(final byte[] data, final Camera camera) {
		    // The size is read from the camera at each frame and travels with the data, so native
		    // code always gets the dimensions that match the buffer.
		    final Camera.Size previewSize = camera.getParameters().getPreviewSize();
			Cocos2dxGLSurfaceView cocos2dxGLSurfaceView = GarlanoCameraUtils.glViewWeakReference.get();
			
			// If the view is gone the buffer is never returned, and with no queued buffer the
			// camera delivers no more frames.
			if (cocos2dxGLSurfaceView != null) {
				cocos2dxGLSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						// Runs on the GL thread, so native code reads the buffer before the camera
						// can refill it.
						GarlanoCameraUtils.nativeOnNewCameraYUVFrameIsReady(data, previewSize.width, previewSize.height);
						
						// The frame was read: its buffer can take the next one, unless the app paused and released the camera meanwhile
						try {
							camera.addCallbackBuffer(data);
						} catch (RuntimeException released) {
						}
					}
				});
			}
		}
	}
	
	/**
	 * Runs on the worker thread. Any exception from the open leaves mCamera null and
	 * isCameraCreated false, so a pending start never fires; a later initCapture tries again
	 * because mCamera is still null.
	 */
	private static class AppgenInitCameraRunnable implements Runnable {
		@Override
		public void run() {
			try {
				releaseCameraAndPreview();
				int cameraId = getFrontFacingCameraIdIfPossible();
				isUsingBackCamera = false;
				
				/* Isso indica que nao existe uma camera frontal */
				if (cameraId == -1) {
					cameraId = getBackFacingCameraIdIfPossible();
					isUsingBackCamera = true;
				}
				
				mCamera = Camera.open(cameraId);
				
				// The supported formats are read only so they can be logged by name. Codes this
				// switch does not know are logged as a placeholder.
				List<Integer> formats = mCamera.getParameters().getSupportedPreviewFormats();
                String formatName;
				for (Integer i : formats) {
                    switch (i) {
                        case ImageFormat.JPEG: formatName = "JPEG"; break;
                        case ImageFormat.NV16: formatName = "NV16"; break;
                        case ImageFormat.NV21: formatName = "NV21"; break;
                        case ImageFormat.RGB_565: formatName = "RGB_565"; break;
                        case ImageFormat.UNKNOWN: formatName = "UNKNOWN"; break;
                        case ImageFormat.YUV_420_888: formatName = "YUV_420_888"; break;
                        case ImageFormat.YUY2: formatName = "YUV2"; break;
                        case ImageFormat.YV12: formatName = "YV12"; break;
                        default: formatName = "<NEWER FORMAT>"; break;
                    }
					Log.i("AppgenInitCameraRunnable", "supportedPreviewFormat " + formatName);
				}
			} catch (Exception e) {
				Log.e("AppgenInitCameraRunnable", "failed to open Camera");
				e.printStackTrace();
				mCamera = null;
				
				return;
			}
			
			Log.i("AppgenInitCameraRunnable", "Camera created successfully");
			isCameraCreated.set(true);
			
			// Completes a startCapture that arrived while the camera was still opening.
			if (wantsToStartCapture.get()) {
				doStartCapture();
			}
		}
	}
}

/*
 * Checks how GarlanoCameraUtils opens a camera, feeds preview frames to the engine and releases
 * the camera on pause, using ShadowCamera with the cameras that addCamera registers. Each test
 * clears EngineShadows and the shadow camera list, then starts a KidsBookReader. Each test ends by
 * pausing the controller, which releases the camera that initCapture opened.
 */
package com.garlano.utils.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;
import com.garlano.kidsbookreader.KidsBookReader;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class GarlanoCameraUtilsTest {

	private ActivityController<KidsBookReader> controller;

	@Before
	public void setUp() {
		EngineShadows.clear();
		ShadowCamera.clearCameraInfo();
		controller = Robolectric.buildActivity(KidsBookReader.class, new Intent().putExtra("bookpath", "/books/camera")).setup();
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	@Test
	public void frontCameraFramesReachTheEngineAndPauseReleasesIt() throws Exception {
		// With a back camera at id 0 and a front one at id 1, the front camera is expected to be
		// chosen.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);

		GarlanoCameraUtils.initCapture();
		GarlanoCameraUtils.startCapture();
		// mCamera is set and previewing only after startCapture returns, so the test waits for
		// both.
		TestSupport.waitFor(() -> GarlanoCameraUtils.mCamera != null && shadowOf(GarlanoCameraUtils.mCamera).isPreviewing());
		Camera camera = GarlanoCameraUtils.mCamera;
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera.Parameters parameters = camera.getParameters();
		assertEquals(ImageFormat.NV21, parameters.getPreviewFormat());
		// The preview size must be the supported size with the largest area, width times height.
		int largest = 0;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) largest = Math.max(largest, size.width * size.height);
		assertEquals(largest, parameters.getPreviewSize().width * parameters.getPreviewSize().height);

		// the frame's buffer goes back to the camera only once the engine has read it
		CountDownLatch engineBusy = new CountDownLatch(1);
		// A GL-thread task that blocks on the latch keeps the engine from reading the frame until
		// countDown.
		controller.get().getGLSurfaceView().queueEvent(() -> { try { engineBusy.await(); } catch (InterruptedException e) { } });
		try {
			// While the engine is blocked, the used buffer has not been returned, so only one
			// callback buffer is listed; once the latch opens and the GL queue is flushed there
			// are two.
			shadowOf(camera).invokePreviewCallback(shadowOf(camera).getAddedCallbackBuffers().get(0));
			assertEquals(1, shadowOf(camera).getAddedCallbackBuffers().size());
		} finally {
			engineBusy.countDown();
		}
		Camera.Size size = parameters.getPreviewSize();
		// The engine call names the preview size as width x height, for example 640x480 for a 640
		// by 480 preview.
		EngineShadows.await("nativeOnNewCameraYUVFrameIsReady " + size.width + "x" + size.height + " [GL]");
		TestSupport.flushGL(controller.get().getGLSurfaceView());
		assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());

		GarlanoCameraUtils.stopCapture();
		TestSupport.waitFor(() -> !shadowOf(camera).isPreviewing());

		// Pausing the reader releases the camera and clears both mCamera and mCameraThread.
		controller.pause();
		assertNull(GarlanoCameraUtils.mCamera);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(GarlanoCameraUtils.mCameraThread);
	}

	@Test
	public void withoutAFrontCameraTheBackOneIsOpened() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);

		GarlanoCameraUtils.initCapture();
		TestSupport.waitFor(() -> GarlanoCameraUtils.mCamera != null);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Pausing releases the camera opened here, as in the first test.
		controller.pause();
	}
}

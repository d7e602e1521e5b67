/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class CameraDevice {
	public static final class FOCUS_MODE {
		public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
	}

	private static final CameraDevice sInstance = new CameraDevice();

	private boolean mInitialized = false;
	private boolean mStarted = false;

	public static CameraDevice getInstance() {
		return sInstance;
	}

	public synchronized boolean init(int camera) {
		mInitialized = true;
		return true;
	}

	public synchronized boolean start() {
		mStarted = mInitialized;
		return mStarted;
	}

	public synchronized boolean stop() {
		boolean wasStarted = mStarted;
		mStarted = false;
		return wasStarted;
	}

	public synchronized boolean deinit() {
		boolean wasInitialized = mInitialized;
		mInitialized = false;
		return wasInitialized;
	}

	public synchronized boolean setFocusMode(int focusMode) {
		return mStarted;
	}
}

/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class TrackerManager {
	private static final TrackerManager sInstance = new TrackerManager();

	private ImageTracker mImageTracker = null;

	public static TrackerManager getInstance() {
		return sInstance;
	}

	public synchronized Tracker initTracker(int type) {
		if (type != ImageTracker.getClassType()) {
			return null;
		}
		if (mImageTracker == null) {
			mImageTracker = new ImageTracker();
		}
		return mImageTracker;
	}

	public synchronized Tracker getTracker(int type) {
		return type == ImageTracker.getClassType() ? mImageTracker : null;
	}

	public synchronized boolean deinitTracker(int type) {
		if (type != ImageTracker.getClassType() || mImageTracker == null) {
			return false;
		}
		mImageTracker = null;
		return true;
	}
}

/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class Tracker {
	private boolean mStarted = false;

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}
}

/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class Tracker {
	/**
	 * Does nothing and always returns true here; Vuforia's starts tracking.
	 */
	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}

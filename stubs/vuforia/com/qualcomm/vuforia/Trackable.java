/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class Trackable {
	private final String mName;
	private Object mUserData;

	Trackable(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public Object getUserData() {
		return mUserData;
	}

	public boolean setUserData(Object userData) {
		mUserData = userData;
		return true;
	}
}

/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class Renderer {
	private static final Renderer sInstance = new Renderer();

	private State mState = null;

	public static Renderer getInstance() {
		return sInstance;
	}

	synchronized void setState(State state) {
		mState = state;
	}

	/** The state of the latest camera frame (an empty one before any). */
	public synchronized State begin() {
		return mState != null ? mState : new State(new Frame());
	}

	public void end() {
	}
}

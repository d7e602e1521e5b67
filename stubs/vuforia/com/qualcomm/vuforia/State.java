/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public class State {
	private final Frame mFrame;
	private final List<TrackableResult> mResults = new ArrayList<TrackableResult>();

	/** A camera frame in which the named image targets are seen; only targets of active data sets are tracked. */
	public State(Frame frame, String... seenTargetNames) {
		mFrame = frame;
		ImageTracker tracker = (ImageTracker) TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
		for (String name : seenTargetNames) {
			Trackable trackable = tracker == null ? null : tracker.findActiveTrackable(name);
			if (trackable != null) {
				mResults.add(new TrackableResult(trackable));
			}
		}
	}

	public int getNumTrackableResults() {
		return mResults.size();
	}

	public TrackableResult getTrackableResult(int index) {
		return mResults.get(index);
	}

	public Frame getFrame() {
		return mFrame;
	}
}

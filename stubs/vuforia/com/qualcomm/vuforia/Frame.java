/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class Frame {
	private final Image[] mImages;

	public Frame(Image... images) {
		mImages = images;
	}

	public int getNumImages() {
		return mImages.length;
	}

	public Image getImage(int index) {
		return mImages[index];
	}
}

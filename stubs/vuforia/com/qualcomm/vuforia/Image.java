/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

import java.nio.ByteBuffer;

public class Image {
	public static final class PIXEL_FORMAT {
		public static final int RGB888 = 2;
	}

	private final int mFormat;
	private final int mWidth;
	private final int mHeight;
	private final byte[] mPixels;

	public Image(int format, int width, int height, byte[] pixels) {
		mFormat = format;
		mWidth = width;
		mHeight = height;
		mPixels = pixels;
	}

	public int getFormat() {
		return mFormat;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public ByteBuffer getPixels() {
		return ByteBuffer.wrap(mPixels).asReadOnlyBuffer();
	}
}

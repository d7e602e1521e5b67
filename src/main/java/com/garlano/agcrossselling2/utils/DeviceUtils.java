/*
 * Reads device facts: a name built from the build manufacturer and model, the screen diagonal in
 * inches and the screen size in pixels.
 */
package com.garlano.agcrossselling2.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

public class DeviceUtils {

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This case-sensitive prefix test keeps the brand from being doubled: manufacturer "Abc"
		// with model "Abc 1" gives "Abc 1".
		if (model.startsWith(manufacturer)) {
			return model;
		}
		return manufacturer + " " + model;
	}

	public static double getDeviceDisplayInches(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch on each axis, then Pythagoras: 1080 by 1920 px at 400
		// dpi gives 2.7 by 4.8, a diagonal of about 5.51 inches.
		double widthInches = metrics.widthPixels / metrics.xdpi;
		double heightInches = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
	}

	public static Pair<Number, Number> getDeviceDisplaySize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Pair<Number, Number>(metrics.widthPixels, metrics.heightPixels);
	}
}

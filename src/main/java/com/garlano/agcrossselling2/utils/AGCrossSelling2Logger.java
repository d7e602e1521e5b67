/*
 * Writes library log output under one tag; info messages and stack traces appear only when the
 * debug flag is on.
 */
package com.garlano.agcrossselling2.utils;

import android.util.Log;

import com.garlano.agcrossselling2.AGCrossSelling2;

public class AGCrossSelling2Logger {
	
	private static final String AGCS2_LOG = "AGCS2_LOG";

	public static void log(String messageString) {
		if (AGCrossSelling2.AGCS2_DEBUG) {
			Log.i(AGCS2_LOG, messageString);
		}
	}
	
	public static void logException(Exception exception) {
		if (AGCrossSelling2.AGCS2_DEBUG) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Written even when debugging is off.
	 */
	public static void logConfigurationError(String messageString) {
		Log.e(AGCS2_LOG, messageString);
	}

}

/*
 * Returns one lasting device id through a listener called synchronously: the value stored in the
 * app's private preferences if there is one, else the platform's ANDROID_ID, else 64 random bits
 * in hex, stored before the listener runs.
 */
package com.garlano.agcrossselling2.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Gives the device's OpenUDID: the one kept in the app's preferences, else a new one that it keeps.
 */
public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	public interface OpenUDIDListener {
		void openUDIDInitialized(String openUDID);
	}

	public static void sync(Context context, OpenUDIDListener listener) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String openUDID = preferences.getString(PREF_KEY, null);
		if (openUDID == null) {
			openUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (openUDID == null) {
				// toString(16) drops leading zeros, so this id can be shorter than 16 hex digits.
				openUDID = new BigInteger(64, new SecureRandom()).toString(16);
			}
			preferences.edit().putString(PREF_KEY, openUDID).commit();
		}
		listener.openUDIDInitialized(openUDID);
	}
}

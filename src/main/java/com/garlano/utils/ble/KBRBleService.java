/*
 * Holds the reader activity for Bluetooth code without keeping it alive.
 */
package com.garlano.utils.ble;

import android.content.Intent;

import com.garlano.kidsbookreader.KidsBookReader;

import java.lang.ref.WeakReference;

public class KBRBleService {

	/**
	 * Weak, so this static field does not stop a destroyed activity from being collected.
	 */
	private static WeakReference<KidsBookReader> kbrActivity;

	public static void init(KidsBookReader kbrActivity) {
		KBRBleService.kbrActivity = new WeakReference<>(kbrActivity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

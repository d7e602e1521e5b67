/*
 * Keeps a weak reference to the KidsBookReader activity and forwards requests to show or remove a
 * web view to it on the main thread. Requests are dropped once the activity has been collected.
 */
package com.garlano.utils.web;

import android.os.Handler;
import android.os.Looper;

import com.garlano.kidsbookreader.KidsBookReader;

import java.lang.ref.WeakReference;

public class KBRWebHelper {

	private static WeakReference<KidsBookReader> kbrActivity;

	/**
	 * Must run before showWebView or removeWebView, because their posted tasks dereference
	 * kbrActivity when they run.
	 */
	public static void init(KidsBookReader kbrActivity) {
		KBRWebHelper.kbrActivity = new WeakReference<>(kbrActivity);
	}

	public static void showWebView(final String pURL, final int x, final int y, final int width, final int height) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The URL and bounds are captured as finals, so the posted task uses the values
				// from the call.
				KidsBookReader reader = kbrActivity.get();
				if (reader != null) {
					reader.showWebView(pURL, x, y, width, height);
				}
			}
		});
	}

	public static void removeWebView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				KidsBookReader reader = kbrActivity.get();
				if (reader != null) {
					reader.removeWebView();
				}
			}
		});
	}
}

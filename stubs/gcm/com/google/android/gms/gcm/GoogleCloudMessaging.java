/*
 * Stand-in for Google Play Services' Google Cloud Messaging client, which Maven Central does not
 * serve (a push service). It hands out a token built from the app's package and the sender ids.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		return mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
	}
}

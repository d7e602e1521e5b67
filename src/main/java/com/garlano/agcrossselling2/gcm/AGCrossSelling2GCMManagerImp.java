/*
 * Gets a push token for a sender ID and hands it to a delegate. A token already saved in the app's
 * private preferences ends the call at once. Otherwise a new thread registers, saves the token and
 * posts the delegate callback to the AGCS2 queue, and a failure is only logged.
 */
package com.garlano.agcrossselling2.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.context.AGCrossSelling2ContextManager;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers for a push token once and hands a new token to the delegate on the AGCS2 queue.
 */
public class AGCrossSelling2GCMManagerImp implements AGCrossSelling2GCMManager {

	private static final String PREFS_NAME = "agcs2_gcm";
	private static final String PREF_TOKEN = "token";

	@Override
	public void registerForTokenWithDelegateAndSenderID(final AGCrossSelling2GCMManagerDelegate delegate, final String senderID) {
		final Context context = AGCrossSelling2ContextManager.getSingletonObject().getCurrentContext();
		final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A saved token ends the call with no callback at all, so the delegate hears only of
		// tokens that this call registers.
		if (preferences.getString(PREF_TOKEN, null) != null) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// register blocks on the network, which is why it runs on its own thread, and
					// commit then writes the token to disk synchronously before the delegate is
					// told.
					final String token = GoogleCloudMessaging.getInstance(context).register(senderID);
					preferences.edit().putString(PREF_TOKEN, token).commit();
					AGCrossSelling2.postSafeRunnableInAGCS2Queue(new Runnable() {
						@Override
						public void run() {
							delegate.newTokenReceived(token);
						}
					});
				} catch (IOException e) {
					// Nothing is saved on failure, so the next call registers again, and the
					// delegate is never told of the error.
					AGCrossSelling2Logger.log("Push token registration failed: " + e.getMessage());
					AGCrossSelling2Logger.logException(e);
				}
			}
		}).start();
	}
}

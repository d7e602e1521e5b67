/*
 * Connects native purchase calls to the Android activity held by the weak reference in
 * GarlanoUtils. purchaseInApp hands the request to that activity on the main thread.
 * itemWasPurchased stores the identifier as a true flag in private preferences, then calls native
 * code on the GL thread. wasItemAlreadyPurchased reads that flag back, so it returns false if no
 * activity exists.
 */
package com.garlano.commerce;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.garlano.kidsbookreader.KidsBookReader;
import com.garlano.utils.lib.GarlanoUtils;

public class GarlanoInAppManager {
	
	private static final String KBR_INAPP = "KBR.INAPP";
	
	public static void purchaseInApp(final String inAppIdentifier) {
		
		// Run on the main thread
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// The activity is looked up when the posted runnable runs, not when purchaseInApp is
		// called.
		mainHandler.post(new Runnable() {
			public void run() {
		    	KidsBookReader activity = (KidsBookReader) GarlanoUtils.getCocosActivityWeakReference().get();
		    	if (activity != null ) {
		    		// Call Purchase In-App
		    		activity.purchaseInApp(inAppIdentifier);
		    	}
			}
		});
				
	}

	
	public static void itemWasPurchased(final String inAppIdentifier) {
		// Check Current Activity
		KidsBookReader activity = (KidsBookReader) GarlanoUtils.getCocosActivityWeakReference().get();
    	if (activity != null ) {
    		// Set In-App was purchased in the preferences
			SharedPreferences settings = activity.getSharedPreferences(KBR_INAPP, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(inAppIdentifier, true);
			// commit writes synchronously, before the native callback is queued.
			editor.commit();
    	}
		
    	// Callback on OpenGL thread
    	if (activity != null) {
	    	// queueEvent runs the native callback on the GL renderer thread.
	    	activity.getGLSurfaceView().queueEvent(new Runnable() {
				public void run() {
			    	// Native Call
			    	itemWasPurchasedNative(inAppIdentifier);
				}
			});
    	}
		
    	
    }
	
	
    	
	public static boolean wasItemAlreadyPurchased(String inAppIdentifier) {
		boolean wasItemPurchased = false;
		
		// Check Current Activity
		KidsBookReader activity = (KidsBookReader) GarlanoUtils.getCocosActivityWeakReference().get();
    	if (activity != null ) {
    		// Check In-App Preference
			SharedPreferences settings = activity.getSharedPreferences(KBR_INAPP, Context.MODE_PRIVATE);		
			// Identifiers never stored read as false.
			wasItemPurchased = settings.getBoolean(inAppIdentifier, false);
    	}
    	
    	return wasItemPurchased;
	}
	
	
	private static native void itemWasPurchasedNative(final String inAppIdentifier);

}

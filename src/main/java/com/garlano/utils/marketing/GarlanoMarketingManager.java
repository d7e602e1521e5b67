/*
 * Lets code on any thread ask the live Cocos activity, cast to KidsBookReader, to show a Smaato
 * interstitial by posting the request to the main thread.
 */
package com.garlano.utils.marketing;

import android.os.Handler;
import android.os.Looper;

import com.garlano.kidsbookreader.KidsBookReader;
import com.garlano.utils.lib.GarlanoUtils;

public class GarlanoMarketingManager {

	public static void showSmaatoInterstitial() {
    	new Handler(Looper.getMainLooper()).post(
    			new Runnable() {
					@Override
					public void run() {
						// If the activity has been collected, the weak reference yields null and
						// the request is dropped.
						KidsBookReader kbrActivity = (KidsBookReader)GarlanoUtils.getCocosActivityWeakReference().get();
						if (kbrActivity != null) {
							kbrActivity.showSmaatoInterstitial();
						}
					}
    			}
    			);
   }
}

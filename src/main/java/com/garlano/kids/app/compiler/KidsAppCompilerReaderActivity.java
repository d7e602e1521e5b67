/*
 * Reader activity that, after the inherited reader starts, loads target settings and uses them to
 * start cross-selling and configure a Smaato interstitial. When an interval is set, a main-looper
 * handler reloads the interstitial every interval seconds, rescheduling itself after each load,
 * and onDestroy removes those pending posts. The activity is its own ad listener and shows each ad
 * as soon as it is ready, so showSmaatoInterstitial's one-off load ends in a display in the same
 * way.
 */
package com.garlano.kids.app.compiler;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.kidsbookreader.KidsBookReader;
import com.garlano.utils.TargetSettingsUtils;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

/**
 * Reader activity for KidsAppCompiler apps.
 * It extends KidsBookReader, starts cross-selling and sets up
 * Smaato interstitials according to the target settings.
 */

public class KidsAppCompilerReaderActivity extends KidsBookReader implements InterstitialAdListener{

	private static final String TAG = "KidsAppCompilerReaderActivity";

	private boolean inAppLayerStarted = false;
	private String itemSKUToPurchase = null;

	private Interstitial interstitial;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Super
		super.onCreate(savedInstanceState);

		//Load the Target Settings
		TargetSettingsUtils.loadTargetSettings(this);

		//AGCS2
		int AGCSAppId = TargetSettingsUtils.AGCS_APP_ID;
		// An app id of -1 or 0 skips cross-selling. GCM is used only when a sender id is
		// configured, and that id is passed on as-is.
		if (AGCSAppId != -1 && AGCSAppId != 0) {
			boolean useGCMService = TargetSettingsUtils.GCM_SENDER_ID != null;
			AGCrossSelling2.AGCS2_DEBUG = true;
			AGCrossSelling2.start(AGCSAppId, useGCMService, AGCrossSelling2.AGCrossSelling2Store.AGCS2_GOOGLE_STORE, this, TargetSettingsUtils.GCM_SENDER_ID);
		}

		//Smaato
		setupSmaato();
	}


	private void setupSmaato() {

		if (TargetSettingsUtils.SMAATO_ACTIVE) {

			//Create new interstitial
			interstitial = new Interstitial(this);
			interstitial.setInterstitialAdListener(this);

			//Set Adspace ID
			String adspaceIdString = TargetSettingsUtils.SMAATO_ADSPACE_ID;
			// parseInt throws NumberFormatException when the configured id is null or not a whole
			// number, so both ids must be numeric strings.
			interstitial.getAdSettings().setAdspaceId(Integer.parseInt(adspaceIdString));

			//Set Publisher ID
			String publisherIdString = TargetSettingsUtils.SMAATO_PUBLISHER_ID;
			interstitial.getAdSettings().setPublisherId(Integer.parseInt(publisherIdString));

			//If interval is present, schedule it
			if (TargetSettingsUtils.SMAATO_INTERSTITIAL_INTERVAL > 0) {
				scheduleSmaatoInterstitialUpdate(TargetSettingsUtils.SMAATO_INTERSTITIAL_INTERVAL);
			}
		}
	}

	/**
	 * Each run loads one banner and posts the next run. For example, an interval of 30 gives a
	 * load every 30,000 ms until interstitial is null or the handler's callbacks are removed. The
	 * handler is created once and reused.
	 */
	private void scheduleSmaatoInterstitialUpdate(final int interval) {

		handler = handler != null ? handler : new Handler(getMainLooper());

		final Runnable r = new Runnable() {
			public void run() {
				//Load an ad
				if (interstitial != null) {
					interstitial.asyncLoadNewBanner();
					scheduleSmaatoInterstitialUpdate(interval);
				}
			}
		};

		//Interval refers to seconds, so multiply by a thousand
		handler.postDelayed(r, interval * 1000);
	}

	@Override
	public void onFailedToLoadAd() {
		Log.w("SOMA", "onFailedToLoadAd");
	}

	/**
	 * Called after a successful load. Showing immediately means every scheduled or manual load
	 * that succeeds is displayed.
	 */
	@Override
	public void onReadyToShow() {
		Log.w("SOMA", "onReadyToShow");
		interstitial.show();
	}

	@Override
	public void onWillClose() {
		Log.w("SOMA", "onWillClose");
	}

	@Override
	public void onWillOpenLandingPage() {
		Log.w("SOMA", "onWillOpenLandingPage");
	}

	@Override
	public void onWillShow() {
		Log.w("SOMA", "onWillShow");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AGCrossSelling2.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		//The interval reloads end with the activity
		if (handler != null) {
			// A null token removes every pending post on this handler, including the next
			// scheduled reload.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void backButtonPressed() {

		//Super
		super.backButtonPressed();
	}

	@Override
	public void showSmaatoInterstitial() {

		// This only requests a load; the ad is displayed later in onReadyToShow. Nothing happens
		// when Smaato is inactive, because interstitial is then never created.
		if (interstitial != null) {
			interstitial.asyncLoadNewBanner();
		}
	}
}

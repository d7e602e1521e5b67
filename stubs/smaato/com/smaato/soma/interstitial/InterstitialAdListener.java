/*
 * Stand-in for the Smaato SOMA ad SDK's interstitial listener, which no registry serves (an ad service).
 */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
	void onFailedToLoadAd();

	void onReadyToShow();

	void onWillClose();

	void onWillOpenLandingPage();

	void onWillShow();
}

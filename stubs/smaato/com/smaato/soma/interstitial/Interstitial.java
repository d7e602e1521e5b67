/*
 * Stand-in for the Smaato SOMA ad SDK's interstitial, which no registry serves (an ad service).
 * No ad content and no network: a load reports, on the main thread, that the ad is ready when both
 * ids are set and that it failed when not; show() reports that the ad will show.
 */
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Interstitial {
	private final AdSettings mAdSettings = new AdSettings();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener mListener;

	public Interstitial(Context context) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void asyncLoadNewBanner() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (mAdSettings.getAdspaceId() > 0 && mAdSettings.getPublisherId() > 0) {
					mListener.onReadyToShow();
				} else {
					mListener.onFailedToLoadAd();
				}
			}
		});
	}

	public void show() {
		if (mListener != null) {
			mListener.onWillShow();
		}
	}
}

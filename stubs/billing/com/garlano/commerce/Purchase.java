/*
 * Stand-in for the Google Play in-app billing helper's purchase (Purchase), which can't be had here.
 */
package com.garlano.commerce;

public class Purchase {
	private final String mSku;
	private final long mPurchaseTime;

	public Purchase(String sku, long purchaseTime) {
		mSku = sku;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}
}

/*
 * Stand-in for the Google Play in-app billing helper's product details (SkuDetails), which can't be had here.
 */
package com.garlano.commerce;

public class SkuDetails {
	private final String mType;
	private final String mSku;
	private final String mPrice;
	private final String mDescription;
	private final String mTitle;

	public SkuDetails(String type, String sku, String price, String description, String title) {
		mType = type;
		mSku = sku;
		mPrice = price;
		mDescription = description;
		mTitle = title;
	}

	public String getType() {
		return mType;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getTitle() {
		return mTitle;
	}
}

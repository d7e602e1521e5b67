/*
 * Base for in-app purchase back ends. A subclass implements store setup, purchase launch,
 * activity-result handling, price loading and disposal. It reports each outcome through the
 * protected methods, which forward to the single registered listener and do nothing while none is
 * set. The item and subscription lists start null and the loaded flag false, for subclasses to
 * fill.
 */
package com.garlano.commerce;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public abstract class InAppLayer {

	protected boolean debugFakePurchases = false;
	protected List<InAppLayerItem> mItemList = null;
	protected List<InAppLayerSubscription> mSubscriptionsList = null;
	protected boolean mWereItemsLoaded = false;

	/**
	 * There is one listener at a time: setting another replaces it, and setting null silences
	 * every report.
	 */
	private InAppLayerListener mInAppLayerListener = null;

	public abstract boolean initInAppPurchasing(Activity sourceActivity) throws InAppLayerException;

	public abstract boolean startPurchaseProcessForItem(String itemIdentifier) throws InAppLayerException;

	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent intent);

	public abstract void dispose();

	public abstract void loadPricesForItemsWithSKUs(List<String> itemsSKUs);

	public InAppLayerListener getmInAppLayerListener() {
		return mInAppLayerListener;
	}

	public void setmInAppLayerListener(InAppLayerListener inAppLayerListener) {
		this.mInAppLayerListener = inAppLayerListener;
	}

	protected void itemWasSucessfullyPurchased(String itemSKU) {
		if (mInAppLayerListener != null) {
			mInAppLayerListener.itemWasPurchasedWithSKU(itemSKU);
		}
	}

	protected void itemPurchaseWasCancelled() {
		if (mInAppLayerListener != null) {
			mInAppLayerListener.itemPurchaseWasCancelled();
		}
	}

	protected void itemPurchaseWentWrong() {
		if (mInAppLayerListener != null) {
			mInAppLayerListener.itemPurchaseWentWrong();
		}
	}

	protected void itemCurrentlyBeingPurchasedWasAlreadyBought() {
		if (mInAppLayerListener != null) {
			mInAppLayerListener.itemCurrentlyBeingPurchasedWasAlreadyBought();
		}
	}

	/**
	 * Passes no item, so the listener must read item state back itself.
	 */
	protected void warnListenerThatItemStatusChanged() {
		if (mInAppLayerListener != null) {
			mInAppLayerListener.onInAppLayerItemsStatusChanged();
		}
	}
}

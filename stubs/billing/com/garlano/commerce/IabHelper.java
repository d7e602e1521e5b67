/*
 * Stand-in for the Google Play in-app billing helper (IabHelper) and the Play billing service
 * behind it, which can't be had here. The store answers unpaid: setup succeeds, a purchase flow
 * ends as the store ends it when nothing was paid (user cancelled), and the inventory holds no
 * purchase, for every SKU. Only a test's own call (setStoreAnswerForTest, addProductForTest) may
 * change what the store answers; nothing in the app calls them.
 */
package com.garlano.commerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Map<String, Integer> sStoreAnswers = new HashMap<String, Integer>();
	private static final Map<String, SkuDetails> sCatalog = new HashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAsyncInProgress = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static class IabAsyncInProgressException extends Exception {
		private static final long serialVersionUID = 1L;

		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/** A test's own call: what the store answers to a purchase flow for that SKU. */
	public static synchronized void setStoreAnswerForTest(String sku, int response) {
		sStoreAnswers.put(sku, response);
		if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
			sOwned.put(sku, new Purchase(sku, System.currentTimeMillis()));
		}
	}

	/** A test's own call: a product the store lists. */
	public static synchronized void addProductForTest(SkuDetails product) {
		sCatalog.put(product.getSku(), product);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Another purchase flow is in progress.");
		}
		mAsyncInProgress = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAsyncInProgress = false;
				int response;
				Purchase purchase = null;
				synchronized (IabHelper.class) {
					Integer answer = sStoreAnswers.get(sku);
					response = answer == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : answer;
					if (response == BILLING_RESPONSE_RESULT_OK) {
						if (sOwned.containsKey(sku)) {
							response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
						} else {
							purchase = new Purchase(sku, System.currentTimeMillis());
							sOwned.put(sku, purchase);
						}
					}
				}
				listener.onIabPurchaseFinished(new IabResult(response, "Store answer " + response), purchase);
			}
		});
	}

	/** The store answers without an activity of its own, so no activity result is ever its. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			inventory.purchases.putAll(sOwned);
			if (querySkuDetails) {
				for (String sku : moreItemSkus) {
					if (sCatalog.containsKey(sku)) inventory.skuDetails.put(sku, sCatalog.get(sku));
				}
				for (String sku : moreSubsSkus) {
					if (sCatalog.containsKey(sku)) inventory.skuDetails.put(sku, sCatalog.get(sku));
				}
			}
		}
		return inventory;
	}
}

/*
 * Callbacks for startup, purchase outcomes and item-status changes. InAppLayerGoogleImpl calls the
 * two startup callbacks directly after setup.
 */
package com.garlano.commerce;

public interface InAppLayerListener {
	
	public void itemWasPurchasedWithSKU(String _itemSKU);
	public void itemPurchaseWasCancelled();
	public void itemPurchaseWentWrong();
	public void itemCurrentlyBeingPurchasedWasAlreadyBought();
	public void onInAppLayerItemsStatusChanged();
	public void onInAppLayerItemsAllLoaded();
	public void onInAppLayerSucessfullyStarted();
	public void onInAppLayerFailedToStart();
}

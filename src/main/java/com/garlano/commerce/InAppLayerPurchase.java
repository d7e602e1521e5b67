package com.garlano.commerce;

/**
 * Purchase Object is the response object to a request
 * 
 *
 */
public class InAppLayerPurchase {

	/**
	 * Set only by the constructor, so an instance never changes after creation.
	 */
	private boolean wasPurchaseCompletedByUser=false;
	
	/**
	 *Creates a new Purchase Object 
	 * @param completedByUser a boolean indicating wether the purchase was completed by the user or cancelled for any other reason
	 */
	public InAppLayerPurchase(boolean completedByUser)
	{
		this.wasPurchaseCompletedByUser=completedByUser;
	}

	/**
	 * @return true if the purchase was completed, false otherwise
	 */
	public boolean wasPurchaseCompletedByUser() {
		return wasPurchaseCompletedByUser;
	}
	
}

package com.garlano.commerce;

import java.util.Date;

/**
 * It contains basic information for a subscription order on google play console 
 * @see InAppLayerItem  
 */
public class InAppLayerSubscription extends InAppLayerItem{
	
	/**
	 * True for any date strictly after the purchase date, with no upper bound. False when no
	 * purchase date is set.
	 */
	public boolean isDateInsideSubscriptionEffectiveTimeRange(Date anotherDate){

		if(this.purchaseDate==null){
			return false;
		}
		
		return anotherDate.after(this.purchaseDate);
	}
	
	public InAppLayerSubscription(String itemId, String priceHumanReadable, String description, String title) {
		super(itemId, priceHumanReadable, description, title);
		type=InAppItemType.SUBSCRIPTION;
		
	}

}

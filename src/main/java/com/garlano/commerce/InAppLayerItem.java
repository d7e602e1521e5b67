/*
 * Holds one store product's id, display price, description, title and kind. Status and purchase
 * date are the only fields with setters, so they are what changes after creation.
 */
package com.garlano.commerce;

import java.util.Date;

/**
 * It contains basic information for an item on google play console
 */
public class InAppLayerItem {

	public enum InAppItemType {
		ITEM,
		SUBSCRIPTION
	}

	protected String itemId;
	protected String priceHumanReadable;
	protected String description;
	protected String title;
	protected InAppItemType type;
	/**
	 * Every item starts as LOADING until its owner sets another status.
	 */
	protected InAppLayerItemStatus itemStatus = InAppLayerItemStatus.LOADING;
	protected Date purchaseDate = null;

	public InAppLayerItem(String itemId, String priceHumanReadable, String description, String title) {
		// The four-argument form always makes a one-off ITEM, never a subscription.
		this(itemId, priceHumanReadable, description, title, InAppItemType.ITEM);
	}

	public InAppLayerItem(String itemId, String priceHumanReadable, String description, String title, InAppItemType type) {
		this.itemId = itemId;
		this.priceHumanReadable = priceHumanReadable;
		this.description = description;
		this.title = title;
		this.type = type;
	}

	public void setItemStatus(InAppLayerItemStatus itemStatus) {
		this.itemStatus = itemStatus;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}

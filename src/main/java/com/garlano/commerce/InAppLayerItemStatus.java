package com.garlano.commerce;

/**
 * UNAVAILABE is set when the store returned no details for a SKU. LOADING means no answer yet.
 */
public enum InAppLayerItemStatus {
	
	/*
	 * This is the status of an item that was never bought and doesn't cost anything
	 */
	FREE,
	/*
	 * This is the status of an item that was never bought and may cost something
	 */
	AVAILABLE_TO_BUY,
	/* 
	 * This is the status of an item that was already bought
	 */
	BOUGHT,
	/*
	 * This status is given to an item when its status could not be retrieved
	 */
	UNAVAILABE,
	/*
	 * The status of an item is retrieved by an async task; while that task is not finished
	 * there is no status yet.
	 */
	LOADING;
}

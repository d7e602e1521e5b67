/*
 * An InAppLayerException subtype with only a no-argument constructor and no extra state.
 */
package com.garlano.commerce;

public class InAppLayerItemNotFoundException extends InAppLayerException {
	

	private static final long serialVersionUID = 4650210940850329053L;
	
	public InAppLayerItemNotFoundException()
	{
	}

}

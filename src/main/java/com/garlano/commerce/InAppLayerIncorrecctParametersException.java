/*
 * An InAppLayerException subtype that adds no state; only its type distinguishes it.
 */
package com.garlano.commerce;

public class InAppLayerIncorrecctParametersException extends InAppLayerException {
	
	private static final long serialVersionUID = -7649414489627856780L;
	
	public InAppLayerIncorrecctParametersException()
	{
	}

}

/*
 * Each call returns a new InAppLayerGoogleImpl, the only implementation this factory builds.
 */
package com.garlano.commerce;

public class InAppLayerImplFactory {
	
	@SuppressWarnings("unused")
	private static final String TAG="InAppLayerImplFactory";
	
	public static InAppLayer makeInAppLayer()
	{
		return new InAppLayerGoogleImpl();
	}
	

}

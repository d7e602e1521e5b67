/*
 * Lazily creates one shared Gson instance; synchronized so concurrent first calls never build two.
 */
package com.garlano.agcrossselling2.utils;

import com.google.gson.Gson;

public class AGCrossSelling2Gson {
	
	private static Gson singletonObject = null;

	public synchronized static Gson getSingleton() {
		if (singletonObject == null) {
			singletonObject = new Gson();
		}
		return singletonObject;
	}
}

/*
 * Stand-in for the Google Play in-app billing helper's exception (IabException), which can't be had here.
 */
package com.garlano.commerce;

public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	public IabException(String message) {
		super(message);
	}
}

package com.garlano.commerce;

/**
 * Checked exception carrying no message or cause, only the stack trace.
 */
public class InAppLayerException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new InAppLayerException with the current stack trace.
	 */
	public InAppLayerException() {
	    super();
	}
	
}

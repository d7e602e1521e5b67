/*
 * An InAppLayerException subtype that adds nothing beyond its distinct type.
 */
package com.garlano.commerce;

public class InAppLayerSystemNotReadyException extends InAppLayerException {

	private static final long serialVersionUID = 1L;

}

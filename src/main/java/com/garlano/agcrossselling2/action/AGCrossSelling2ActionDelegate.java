/*
 * Callback that an action uses to report that it has ended, passing the identifier of the button
 * that ended it.
 */
package com.garlano.agcrossselling2.action;

/**
 * Receives notifications when an action finishes
 *
 */
public interface AGCrossSelling2ActionDelegate {

	void actionfinishedWithButtonIdentifier(AGCrossSelling2Action triggeredAction, String buttonIdentifier);
	void actionfinishedAndDelayedWithButtonIdentifier(AGCrossSelling2Action triggeredAction, String buttonIdentifier);
}

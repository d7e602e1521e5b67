/*
 * Binds the engine's dialog handler to the reader activity, adding no behaviour.
 */
package com.garlano.kidsbookreader;

import org.cocos2dx.lib.Cocos2dxHandler;

public class KidsHandler extends Cocos2dxHandler {

	public KidsHandler(KidsBookReader activity) {
		super(activity);
	}
}

/*
 * Stand-in for the cocos2d-x engine's typeface cache (org.cocos2dx.lib), which no registry serves.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
	private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

	public static synchronized void preloadFromFile(Context context, String path, String name) {
		if (!sTypefaceCache.containsKey(name)) {
			sTypefaceCache.put(name, Typeface.createFromFile(path));
		}
	}
}

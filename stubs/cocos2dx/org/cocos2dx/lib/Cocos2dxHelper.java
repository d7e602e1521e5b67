/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib), which no registry serves.
 * Only what this project uses: the background music player that the engine's audio calls reach.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	protected static Cocos2dxMusic sCocos2dMusic;
}

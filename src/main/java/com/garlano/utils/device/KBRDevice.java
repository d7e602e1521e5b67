package com.garlano.utils.device;

import android.content.Context;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KBRDevice {

	private static boolean orientationLocked = false;

	// Re-reads whether the user has locked the screen rotation; on a first start there is no context yet
	public static void refreshOrientationLock() {
		Context context = Cocos2dxActivity.getContext();
		if (context != null) {
			orientationLocked = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
		}
	}
}

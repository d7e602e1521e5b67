/*
 * Contract for collecting current device attributes, persisting them, and checking whether they
 * differ from the saved copy.
 */
package com.garlano.agcrossselling2.userinfo;

import java.util.AbstractMap;

public interface AGCrossSelling2UserInfo {
	
    AbstractMap<String, Object> getUserSettings();

	boolean areThereAnyChangesToUserInfo();

	AbstractMap<String, Object> getStoredAttributes();

	void saveSettings(AbstractMap<String, Object> combinedMap);

}

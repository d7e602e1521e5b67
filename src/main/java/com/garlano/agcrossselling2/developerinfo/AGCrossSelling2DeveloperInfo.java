/*
 * Builds a map with one entry, the library's integer version as a decimal string under the SDK
 * version key.
 */
package com.garlano.agcrossselling2.developerinfo;

import com.garlano.agcrossselling2.AGCrossSelling2;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;

import java.util.AbstractMap;
import java.util.HashMap;

public class AGCrossSelling2DeveloperInfo {

    public AbstractMap<String, Object> getDeveloperSettings() {
        HashMap<String, Object> developerSettings = new HashMap<String, Object>();

        // Concatenation with "" never yields null, so the check below always passes; a null
        // version would become "null".
        String sdkVersion = "" + getSdkVersion();
        if (sdkVersion != null) {
            developerSettings.put(AGCrossSelling2Keys.ATTR_SDK_VERSION, sdkVersion);
        }

        return developerSettings;
    }

    private Number getSdkVersion() {
        return AGCrossSelling2.AGCS2_VERSION_INT;
    }
}

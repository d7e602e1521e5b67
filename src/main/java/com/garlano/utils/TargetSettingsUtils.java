/*
 * Reads the app's manifest meta-data into public static fields, so other code can read them after
 * one call to loadTargetSettings with a Context. Two private helpers read one int or string key
 * each and return -1 or null when the key or the meta-data bundle is absent, or when the lookup
 * throws. The load step then adjusts a few values: it drops the first character of each string,
 * maps an interval of 0 to -1, and sets SMAATO_ACTIVE from whether either ad id is present.
 */
package com.garlano.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TargetSettingsUtils {

    private static final String GCM_SENDER_ID_KEY = "gcm_sender_id";
    private static final String SMAATO_ADSPACE_ID_KEY = "smaato_adspace_id";
    private static final String SMAATO_PUBLISHER_ID_KEY = "smaato_publisher_id";
    private static final String SMAATO_INTERSTITIAL_INTERVAL_KEY = "smaato_interstitial_interval";
    private static final String AGCS_APP_ID_KEY = "appsales_app_id";

    /**
     * These fields keep their initial values until loadTargetSettings runs, and each call
     * overwrites all of them.
     */
    public static int AGCS_APP_ID = -1;
    public static String GCM_SENDER_ID;
    public static String SMAATO_ADSPACE_ID = null;
    public static String SMAATO_PUBLISHER_ID = null;
    public static int SMAATO_INTERSTITIAL_INTERVAL = -1;
    public static boolean SMAATO_ACTIVE = false;
    
    /**
     * Returns -1 when the key is missing or not an int, since Bundle.getInt falls back to the
     * default; a null metaData bundle throws inside the try and also yields -1.
     */
    private static int getIntMetaDataWithKey(Context context, String key) {
        int value = -1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Returns null when the key is missing, the bundle is null or the package lookup fails,
     * because exceptions are printed and swallowed.
     */
    private static String getStringMetaDataWithKey(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    public static void loadTargetSettings(Context context) {

        AGCS_APP_ID = getIntMetaDataWithKey(context, AGCS_APP_ID_KEY);

        GCM_SENDER_ID = getStringMetaDataWithKey(context, GCM_SENDER_ID_KEY);
        if (GCM_SENDER_ID != null) {
            // Drops the first character, so a six-character value keeps its last five; an empty
            // string would throw here.
            GCM_SENDER_ID = GCM_SENDER_ID.substring(1);
        }
        
        SMAATO_ADSPACE_ID = getStringMetaDataWithKey(context, SMAATO_ADSPACE_ID_KEY);
        if (SMAATO_ADSPACE_ID != null) {
            SMAATO_ADSPACE_ID = SMAATO_ADSPACE_ID.substring(1);
        }
        
        SMAATO_PUBLISHER_ID = getStringMetaDataWithKey(context, SMAATO_PUBLISHER_ID_KEY);
        if (SMAATO_PUBLISHER_ID != null) {
            SMAATO_PUBLISHER_ID = SMAATO_PUBLISHER_ID.substring(1);
        }
        
        SMAATO_INTERSTITIAL_INTERVAL = getIntMetaDataWithKey(context, SMAATO_INTERSTITIAL_INTERVAL_KEY);
        // Treats 0 the same as absent, so -1 is the only "no interval" value callers need to
        // check.
        if (SMAATO_INTERSTITIAL_INTERVAL == 0) {
            SMAATO_INTERSTITIAL_INTERVAL = -1;
        }
        
        // True when at least one of the two ad ids was found, even if the other is null.
        SMAATO_ACTIVE = SMAATO_ADSPACE_ID != null || SMAATO_PUBLISHER_ID != null;
    }
    
}

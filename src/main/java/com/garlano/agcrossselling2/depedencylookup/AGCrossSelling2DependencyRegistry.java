/*
 * A static service locator: objects sit in one shared map under the string keys declared below,
 * registering again under a key replaces the earlier object, and unknown keys return null.
 */
package com.garlano.agcrossselling2.depedencylookup;

import java.util.HashMap;

public class AGCrossSelling2DependencyRegistry {

    public static String AGCS2_DEP_REG_DIALOG_DISPLAYER = "dialog_displayer";
    public static String AGCS2_DEP_REG_URL_PROCESSOR = "url_processor";
    public static String AGCS2_DEP_REG_REMOTE_CONNECTION = "remote_connection";
    public static String AGCS2_DEP_USER_INFO = "user_info";
    public static String AGCS2_DEP_DEVELOPER_INFO = "developer_info";
    public static String AGCS2_DEP_STATE = "state";
    public static String AGCS2_SERVER_BRIDGE = "server_bridge";
    public static String AGCS2_ACTION_MANAGER = "action_manager";
    public static String AGCS2_ATTRIBUTES_MATRIX = "attribute_matrix";
    public static String AGCS2_GCM_MANAGER = "gcm_manager";

    private static HashMap<String,Object> registry = new HashMap<String, Object>();

    public static void register(Object object, String key){
        registry.put(key,object);
    }

    /**
     * Returns true only if a non-null object was registered under the key.
     */
    public static boolean unregister(String key){
        return registry.remove(key) != null;
    }

    public static Object get(String key){
        Object registeredService = registry.get(key);
        // The check runs only when JVM assertions are enabled; otherwise a missing key just
        // returns null.
        assert(registeredService != null);
        return registeredService;
    }
}

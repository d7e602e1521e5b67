/*
 * Shared constants and map helpers: the remote endpoint, file names for persisted state, a default
 * JSON string, an intent action name, and null-tolerant ways to merge and fill attribute maps.
 */
package com.garlano.agcrossselling2.utils;

import java.util.AbstractMap;
import java.util.HashMap;

public class AGCrossSelling2Utils {
	
	public static String AGCS2_REMOTE_URL = "http://ping.crossselling.example/tap/tap.php";
	
	/**
	 * File names passed to FileUtils; the user info file holds the JSON written by the user info
	 * saveSettings.
	 */
	public static String AGCS2_MATRIX_FILENAME = "agcs2_matrix";
	public static String AGCS2_USER_INFO_FILENAME = "agcs2_user_info";
	public static String AGCS2_ACTIONS_FILENAME = "agcs2_actions";
	public static String AGCS2_REMOTE_REQUESTS_FILENAME = "agcs2_remote_request";
	public static String AGCS2_STATE_FILENAME = "agcs2_state";
	
	public static String AGCS2_MATRIX_DEFAULT = "{\"mx\":{\"data\":[{\"pi\":{\"a\":1,\"ai\":1,\"at\":1,\"c\":1,\"dm\":1,\"dp\":1,\"dt\":1,\"g\":1,\"i\":1,\"k\":1,\"l\":1,\"lc\":1,\"m\":0,\"mb\":0,\"mt\":0,\"oi\":1,\"ot\":1,\"ou\":1,\"p\":1,\"q\":1,\"s\":1,\"tk\":0,\"to\":1,\"ts\":1,\"u\":1},\"pk\":{\"a\":1,\"ai\":0,\"at\":0,\"c\":0,\"dm\":0,\"dp\":0,\"dt\":0,\"g\":1,\"i\":1,\"k\":1,\"l\":0,\"lc\":0,\"m\":0,\"mb\":0,\"mt\":0,\"oi\":0,\"ot\":0,\"ou\":1,\"p\":1,\"q\":0,\"s\":1,\"tk\":1,\"to\":0,\"ts\":1,\"u\":0},\"ps\":{\"a\":1,\"ai\":1,\"at\":1,\"c\":1,\"dm\":1,\"dp\":0,\"dt\":1,\"g\":1,\"i\":1,\"k\":1,\"l\":1,\"lc\":1,\"m\":0,\"mb\":0,\"mt\":0,\"oi\":0,\"ot\":0,\"ou\":0,\"p\":1,\"q\":0,\"s\":1,\"tk\":0,\"to\":0,\"ts\":1,\"u\":0},\"pt\":{\"a\":1,\"ai\":1,\"at\":1,\"c\":0,\"dm\":0,\"dp\":0,\"dt\":0,\"g\":1,\"i\":1,\"k\":1,\"l\":0,\"lc\":0,\"m\":1,\"mb\":1,\"mt\":1,\"oi\":0,\"ot\":0,\"ou\":0,\"p\":1,\"q\":0,\"s\":1,\"tk\":0,\"to\":0,\"ts\":1,\"u\":0},\"pu\":{\"a\":1,\"ai\":1,\"at\":1,\"c\":1,\"dm\":1,\"dp\":0,\"dt\":1,\"g\":1,\"i\":1,\"k\":1,\"l\":1,\"lc\":1,\"m\":0,\"mb\":0,\"mt\":0,\"oi\":1,\"ot\":1,\"ou\":1,\"p\":1,\"q\":1,\"s\":1,\"tk\":1,\"to\":1,\"ts\":1,\"u\":1}}],\"id\":3}}";
	
	/**
	 * Lists only the matrix, user info and actions files; the remote request and state files are
	 * not included.
	 */
	public static String[] AGCS2_FILENAMES = new String[] { AGCrossSelling2Utils.AGCS2_MATRIX_FILENAME, AGCrossSelling2Utils.AGCS2_USER_INFO_FILENAME, AGCrossSelling2Utils.AGCS2_ACTIONS_FILENAME };
	
	public static String AGCS2_ORIENTATION_CHANGED_INTENT_ACTION_NAME = "agcs2_orientation_changed";

	/**
	 * Internally computed values win on duplicate keys because they are copied second: client
	 * {a=1, b=2} and internal {b=3} give {a=1, b=3}.
	 */
	public static AbstractMap<String, Object> combineHashMaps(
			AbstractMap<String, Object> clientSuppliedMapAttributes,
			AbstractMap<String, Object> InternallyComputedAttributes) {

		// When one side is null the other is returned as the same object, not a copy; two nulls
		// return null.
		if (clientSuppliedMapAttributes != null && InternallyComputedAttributes == null) {
			return clientSuppliedMapAttributes;
		} else if (clientSuppliedMapAttributes == null) {
			return InternallyComputedAttributes;
		}
		
		HashMap<String, Object> retHashMap = new HashMap<String, Object>();
		retHashMap.putAll(clientSuppliedMapAttributes);
		retHashMap.putAll(InternallyComputedAttributes);
		return retHashMap;
	}

	/**
	 * Always writes the key, falling back to the default when value is null, even if the default
	 * is null too.
	 */
	public static void putObjectInMapWithDefaultIfNull(AbstractMap<Object, Object> map, String key, Object value, Object default_obj) {
		if (value != null)
			map.put(key, value);
		else
			map.put(key, default_obj);
	}
	
	/**
	 * Null values are skipped, leaving any existing entry for the key unchanged.
	 */
	public static void putObjectInMapSafely(AbstractMap<String, Object> map, String key, Object valueToAdd) {
		if (valueToAdd != null)
			map.put(key, valueToAdd);
	}

}

/*
 * Parses one dialog button from its settings map: its type, identifier, display text and optional
 * action URL. The type may be given as a numeric code, looked up through the enum's own value map,
 * or as a name, resolved by a helper when reading an int fails. A URL without a scheme separator
 * gets an http prefix.
 */
package com.garlano.agcrossselling2.action;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.GSONUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class AGCrossSelling2ActionSystemButton {
	/**
	 * The numeric values are the codes found in settings; sorting in the system action uses
	 * declaration order instead.
	 */
	public enum AGCrossSelling2ActionSystemButtonType
	{
		AGCrossSelling2ActionSystemButtonTypeInvalid(-1),
		AGCrossSelling2ActionSystemButtonTypeDismiss(0),
		AGCrossSelling2ActionSystemButtonTypeRate(1),
		AGCrossSelling2ActionSystemButtonTypeReminder(2),
		AGCrossSelling2ActionSystemButtonTypeAction(3),

		AGCrossSelling2ActionSystemButtonTypeAnswer1(10),
		AGCrossSelling2ActionSystemButtonTypeAnswer2(20),
		AGCrossSelling2ActionSystemButtonTypeAnswer3(30),
		AGCrossSelling2ActionSystemButtonTypeAnswer4(40),
		AGCrossSelling2ActionSystemButtonTypeAnswer5(50);

		/**
		 * Filled by the static block once all constants exist.
		 */
		private static Map<Integer, AGCrossSelling2ActionSystemButtonType> map = new HashMap<>();

		private final int value;

		public int getValue() {
			return value;
		}

		AGCrossSelling2ActionSystemButtonType(int value) {
			this.value = value;
		}

		static {
			for (AGCrossSelling2ActionSystemButtonType buttonType : AGCrossSelling2ActionSystemButtonType.values()) {
				map.put(buttonType.value, buttonType);
			}
		}

		/**
		 * Overloads the built-in valueOf(String). An unknown code such as 5 returns null instead
		 * of throwing.
		 */
		public static AGCrossSelling2ActionSystemButtonType valueOf(int value) {
			return map.get(value);
		}
	}

	protected AGCrossSelling2ActionSystemButtonType type;
    /**
     * The map key under which the button arrived, kept apart from the identifier setting.
     */
    protected String buttonKey;
    protected String identifier;
    protected String text;
    protected String actionURL;

    public AGCrossSelling2ActionSystemButton(String key, AbstractMap<String, Object> settings) {
        buttonKey = key;

		tryToGetTypeFromSettings(settings);

        identifier = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_SYSTEM_BUTTONS_ID);
        text = (String)settings.get(AGCrossSelling2Keys.ATTR_IAM_SYSTEM_BUTTONS_TXT);

        String actionURLAsString = (String) settings.get(AGCrossSelling2Keys.ATTR_IAM_SYSTEM_BUTTONS_ACTION_URL);
        if(actionURLAsString != null) {
            actionURLAsString = getURLStringWithHTTPPrefixIfNeeded(actionURLAsString);
            if(actionURLAsString != null)
                actionURL = actionURLAsString;
        }
    }

	private void tryToGetTypeFromSettings(AbstractMap<String, Object> settings) {
		try {
			// tenta int primeiro
			int value = GSONUtils.getIntFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_SYSTEM_BUTTONS_TYPE);
			// A number that is not listed yields a null type without an exception, so the name
			// fallback is skipped.
			type = AGCrossSelling2ActionSystemButtonType.valueOf(value);
		} catch (Exception e) {
			// tenta string depois
			type = GSONUtils.getEnumFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_SYSTEM_BUTTONS_TYPE, AGCrossSelling2ActionSystemButtonType.class);
		}
	}

	private String getURLStringWithHTTPPrefixIfNeeded(String urlAsString) {
        if(urlAsString.contains("://")) {
            return urlAsString;
        }
        else {
            return "http://" + urlAsString;
        }
    }
}

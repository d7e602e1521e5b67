package com.garlano.agcrossselling2.action;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.GSONUtils;

import java.util.AbstractMap;

/**
 * Factory responsible of returning the correct type
 * of action depending on the settings provided
 *
 */
public class AGCrossSelling2ActionFactory {


	/**
	 * Factory method responsible of returning the correct
	 * type of action depending on the type in the settings
	 * map
	 *
	 * @param settings settings
	 * @param delegate delegate of the action
	 * @return an object of the subclass of {@link AGCrossSelling2Action}
	 */
	public static AGCrossSelling2Action ActionFromSettingsAndWithDelegate(AbstractMap<String, Object> settings,
			AGCrossSelling2ActionDelegate delegate) {
		// Stays null when the type key is absent or the type matches no case, so callers must
		// handle null.
		AGCrossSelling2Action action = null;
		
		if (settings.containsKey(AGCrossSelling2Keys.ATTR_IAM_TYPE)){
			AGCrossSelling2ActionType type = GSONUtils.getEnumFromMap(settings, AGCrossSelling2Keys.ATTR_IAM_TYPE, AGCrossSelling2ActionType.class);
			switch (type) {
			case AGCrossSelling2ActionTypeSystem:
				action = AGCrossSelling2ActionSystem.systemActionWithSettingsAndDelegate(settings, delegate);
				break;
	
			// Survey and rater types are built as system actions; only the image type has its own
			// class.
			case AGCrossSelling2ActionTypeSurvey:
				action = AGCrossSelling2ActionSystem.systemActionWithSettingsAndDelegate(settings, delegate);				
				break;
	
			case AGCrossSelling2ActionTypeRater:
				action = AGCrossSelling2ActionSystem.systemActionWithSettingsAndDelegate(settings, delegate);						
				break;
	
			case AGCrossSelling2ActionTypeImage:
				action = AGCrossSelling2ActionImage.imageActionWithSettingsAndDelegate(settings, delegate);
				break;
	
			default:
				break;
			}
		}
		
		return action;
	}
}

/*
 * Kinds of action; the manager reports an action's type to its delegate as this enum's ordinal.
 */
package com.garlano.agcrossselling2.action;

public enum AGCrossSelling2ActionType {
    AGCrossSelling2ActionTypeInvalid,
    AGCrossSelling2ActionTypeSystem,
    AGCrossSelling2ActionTypeHTML,
    AGCrossSelling2ActionTypeRater,
    AGCrossSelling2ActionTypeSurvey,
    AGCrossSelling2ActionTypeImage,
};

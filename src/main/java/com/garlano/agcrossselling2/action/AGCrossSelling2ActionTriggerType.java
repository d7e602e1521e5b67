/*
 * Trigger kinds that decide whether the manager runs an action at start, after a delay, or
 * repeatedly.
 */
package com.garlano.agcrossselling2.action;

public enum AGCrossSelling2ActionTriggerType {
    AGCrossSelling2TriggerTypeInvalid,
    AGCrossSelling2TriggerTypeBegin,
    AGCrossSelling2TriggerTypeDelay,
    AGCrossSelling2TriggerTypeDelayAndRepeat,
    AGCrossSelling2TriggerTypeEnd
};

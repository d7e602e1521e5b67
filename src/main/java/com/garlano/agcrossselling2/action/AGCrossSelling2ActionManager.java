package com.garlano.agcrossselling2.action;

import java.util.AbstractMap;
import java.util.List;

/**
 * Provides methods to get and call Actions
 *
 */
public interface AGCrossSelling2ActionManager {

    List<AGCrossSelling2Action> getUnfinishedActions();
    void start();
    /**
     * The response is a string-keyed map, the same shape actions read their settings from.
     */
    void parseActionsFromServerResponse(final AbstractMap<String, Object> response);
}

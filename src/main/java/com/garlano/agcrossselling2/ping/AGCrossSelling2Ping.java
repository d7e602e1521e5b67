package com.garlano.agcrossselling2.ping;

import java.util.HashMap;

/**
 * A ping, represented as a flat map from attribute key to value.
 */
public interface AGCrossSelling2Ping {

    /**
     * Gets the key-value pairs defining the ping.
     *
     * @return The key-value pairs as a Map.
     */
    HashMap<String, Object> getAttributes();
}

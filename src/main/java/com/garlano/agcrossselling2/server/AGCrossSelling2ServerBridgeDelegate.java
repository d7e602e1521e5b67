package com.garlano.agcrossselling2.server;

import java.util.HashMap;

/**
 * Interface informed of every request executed for a given {@link AGCrossSelling2ServerBridge} with
 * the server.
 * <p/>
 * The informations given are:
 * <ul>
 * <li>Positive server response</li>
 * </ul>
 */
public interface AGCrossSelling2ServerBridgeDelegate {

    /**
     * Called only for successful responses, with the server's JSON object as a map.
     */
    void receivedResponseFromServer(HashMap<String, Object> response);
}

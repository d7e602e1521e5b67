package com.garlano.agcrossselling2.state;

/**
 * Available actions to the given response made to the server.
 * <p>
 * * AGCrossSelling2ActionToResponseNothing - Nothing happens
 * * AGCrossSelling2ActionToResponeSendLastPing - The last ping should be sent (state changed)
 *
 */
public enum AGCrossSelling2ActionToResponse {
    AGCrossSelling2ActionToResponseNothing,
    /**
     * The response held a new matrix definition, so the last ping is resent carrying its
     * identifier.
     */
    AGCrossSelling2ActionToResponeSendLastPing
}

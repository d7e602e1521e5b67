/*
 * Ping kinds; all but the first map to string identifiers in the ping class's table.
 */
package com.garlano.agcrossselling2.ping;

public enum AGCrossSelling2PingType {
    AGCrossSelling2PingINVALID,
    AGCrossSelling2PingInitial,
    AGCrossSelling2PingSession,
    AGCrossSelling2PingUpdate,
    AGCrossSelling2PingTracking,
    AGCrossSelling2PingToken
}

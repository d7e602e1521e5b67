package com.garlano.agcrossselling2.ping;

import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrix;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;

/**
 * A ping holds its type identifier plus only those base attributes that the matrix activates for
 * that type.
 */
public class AGCrossSelling2PingImp implements AGCrossSelling2Ping{

    private static HashMap<AGCrossSelling2PingType, String> AGCrossSelling2PingIdentifiers = null;

    private String identifier;
    private HashMap<String, Object> attributes;

    static {
        // Maps enum values to type identifiers, and AGCrossSelling2PingINVALID has no entry.
        AGCrossSelling2PingIdentifiers = new HashMap<AGCrossSelling2PingType, String>();
        AGCrossSelling2PingIdentifiers.put(AGCrossSelling2PingType.AGCrossSelling2PingInitial, AGCrossSelling2Keys.PING_TYPE_INITIAL);
        AGCrossSelling2PingIdentifiers.put(AGCrossSelling2PingType.AGCrossSelling2PingSession, AGCrossSelling2Keys.PING_TYPE_SESSION);
        AGCrossSelling2PingIdentifiers.put(AGCrossSelling2PingType.AGCrossSelling2PingUpdate, AGCrossSelling2Keys.PING_TYPE_UPDATE);
        AGCrossSelling2PingIdentifiers.put(AGCrossSelling2PingType.AGCrossSelling2PingTracking, AGCrossSelling2Keys.PING_TYPE_TRACKING);
        AGCrossSelling2PingIdentifiers.put(AGCrossSelling2PingType.AGCrossSelling2PingToken, AGCrossSelling2Keys.PING_TYPE_TOKEN);
    }

    /**
     * Identifier of a ping.
     *
     * @return An string that identifies the type of the ping.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Generates a ping from the basic information and using the provided attributes matrix.
     *
     * @param pingType The type of ping to create.
     * @param pingAttributes The basic attributes required for the type of ping.
     * @param attributesMatrix The attributes matrix comming from the server to filter the total number of attributes.
     *
     * @return A ping of the type registered.
     */
    public static AGCrossSelling2PingImp pingFromTypeWithAttributesusingAttributesMatrix(AGCrossSelling2PingType pingType, AbstractMap<String, Object> pingAttributes, AGCrossSelling2AttributesMatrix attributesMatrix) {
        return new AGCrossSelling2PingImp(pingType, pingAttributes, attributesMatrix);
    }

    public AGCrossSelling2PingImp(AGCrossSelling2PingType pingType, AbstractMap<String, Object> pingAttributes, AGCrossSelling2AttributesMatrix attributesMatrix) {
        String pingTypeId = AGCrossSelling2PingIdentifiers.get(pingType);
        // Unmapped types such as INVALID leave identifier null, and the matrix is then queried
        // with a null type.
        if (pingTypeId != null) {
            identifier = pingTypeId;
        }

        List<String> activatedAttributesForPingType = attributesMatrix.attributeKeysForPingTypeWithBaseAttributes(pingTypeId, pingAttributes);

        HashMap<String, Object> attributes = new HashMap<String, Object>();
        for (String currentAttributeKey : activatedAttributesForPingType) {
            Object originalAttributeValue = pingAttributes.get(currentAttributeKey);
            // Activated keys missing from the base attributes are still included, with an empty
            // string as their value.
            if (originalAttributeValue != null) {
                attributes.put(currentAttributeKey, originalAttributeValue);
            } else {
                attributes.put(currentAttributeKey, "");
            }
        }

        // Written last, so it replaces any activated attribute with the same key.
        attributes.put(AGCrossSelling2Keys.ATTR_PING_TYPE, identifier);
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "Ping " + identifier;
    }

    @Override
    public HashMap<String, Object> getAttributes() {
        return attributes;
    }


}

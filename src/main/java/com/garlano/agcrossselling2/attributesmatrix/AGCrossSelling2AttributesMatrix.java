package com.garlano.agcrossselling2.attributesmatrix;

import java.util.AbstractMap;
import java.util.List;

/**
 * Tells, per ping type, which attribute keys are switched on and may be included in a ping.
 */
public interface AGCrossSelling2AttributesMatrix {

    /**
     * Identifier of the matrix currently held, taken from its stored settings.
     */
    public Number getIdentifier();

    /**
     * Querys the matrix based on the type of ping.
     *
     * @param pingType       The type of ping to query.
     * @param pingAttributes The attributes of the ping, which serves to add attribute keys that are required.
     * @return keys for the different activated attributes.
     */
    public List<String> attributeKeysForPingTypeWithBaseAttributes(String pingType, AbstractMap<String, Object> pingAttributes);

    /**
     * Updates the matrix with the parsed settings. If a setting already exists it will be replaced.
     *
     * @param matrixSettings The settings of the different types of pings.
     * @return  True if the settings were sucessfully updated.
     */
    public boolean updateWithMapForGivenMXKey(AbstractMap<String, Object> matrixSettings, String MXKey);

}

package com.garlano.agcrossselling2.state;

import com.garlano.agcrossselling2.attributesmatrix.AGCrossSelling2AttributesMatrix;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Gson;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.FileUtils;
import com.garlano.agcrossselling2.utils.GSONUtils;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * State of an {@link com.garlano.agcrossselling2.AGCrossSelling2} instance.
 * <p/>
 * This class is in charge of keeping the state of the current instance updated.<br/>
 * The attributes of state are the following:
 * <ul>
 * <li>User IDID - A unique identifier provided by the server.</li>
 * <li>The matrix definition used for combining all the given attributes in a single group</li>
 * <li>The device model hash given as server as an identifier</li>
 * <li>The device type as an identifier</li>
 * </ul>
 */
public class AGCrossSelling2State {
    private String token;
    private Long IDID;
    private boolean wasMatrixDefinitionUpdated;

    private String deviceModelHash = null;
    private Long deviceType = null;

    private AGCrossSelling2AttributesMatrix attributesMatrix;

    public AGCrossSelling2State(
            AGCrossSelling2AttributesMatrix attributesMatrix) {
        super();
        this.attributesMatrix = attributesMatrix;

        wasMatrixDefinitionUpdated = false;

        IDID = null;

        // Runs after the defaults are set, so persisted values override them.
        load();
    }

    public AGCrossSelling2AttributesMatrix getAttributesMatrix() {
        return attributesMatrix;
    }

    /**
     * Add the required state attributes to the provided attributes.
     *
     * @param attributes the parameters to which the state attributes are added
     * @return the provided attributes with the state attributes added.
     */
    public AbstractMap<String, Object> attributesFromUserSettings(AbstractMap<String, Object> attributes) {
        // An unknown IDID is sent as an empty string, so the key is always present.
        if (IDID != null) {
            attributes.put(AGCrossSelling2Keys.ATTR_IDID, IDID);
        } else {
            attributes.put(AGCrossSelling2Keys.ATTR_IDID, "");
        }

        // Attributes provided by the server
        AGCrossSelling2Utils.putObjectInMapSafely(attributes, AGCrossSelling2Keys.ATTR_DEV_MODEL,
                deviceModelHash);
        AGCrossSelling2Utils.putObjectInMapSafely(attributes, AGCrossSelling2Keys.ATTR_DEV_TYPE,
                deviceType);
        AGCrossSelling2Utils.putObjectInMapSafely(attributes, AGCrossSelling2Keys.ATTR_TOKEN, token);

        // if the matrix definition was updated, then we send its identifier
        if (wasMatrixDefinitionUpdated) {
            // The identifier is sent once per update. The flag is cleared and saved so that a
            // restart does not send it again.
            AGCrossSelling2Utils.putObjectInMapSafely(attributes, AGCrossSelling2Keys.ATTR_MATRIX,
                    attributesMatrix.getIdentifier());
            wasMatrixDefinitionUpdated = false;
            save();
        }

        return attributes;
    }

    /**
     * Returns a boolean indicating if the current state has filled the
     * {@link #IDID}, {@link #deviceModelHash} and {@link #deviceType} attributes.
     *
     * @return a boolean indicating if the current State has filled the {@link #IDID},
     * {@link #deviceModelHash} and {@link #deviceType} attributes
     */
    public boolean areServerProvidedAttributesDefined() {
        // All three are needed. A response may fill them one at a time.
        return IDID != null && deviceModelHash != null && deviceType != null;
    }

    public AGCrossSelling2ActionToResponse receivedServerResponse(HashMap<String, Object> response) {
        // Any one of the keys triggers the update. Keys that are absent keep their current values.
        if (areServerProvidedAttributesPresentInResponse(response)) {
            // we update the server provided attributes
            updateServerProvidedAttributesFromResponse(response);
            save();
        }
        AGCrossSelling2ActionToResponse actionToResponse = AGCrossSelling2ActionToResponse.AGCrossSelling2ActionToResponseNothing;


        // A matrix key returns SendLastPing. attributesMatrixWasUpdated sets the flag that makes
        // the resent ping carry the matrix identifier.
        if (isMatrixUpdatedDefinitionPresentInServerResponse(response)) {
            // we update the matrix definition
            updateMatrixDefinitionFromServerResponse(response);
            save();

            // and send the latest ping again
            actionToResponse = AGCrossSelling2ActionToResponse.AGCrossSelling2ActionToResponeSendLastPing;
        }


        return actionToResponse;
    }

    private void updateMatrixDefinitionFromServerResponse(HashMap<String, Object> response) {
        // Gson parses a JSON object into LinkedTreeMap, which extends AbstractMap. Any other value
        // type throws ClassCastException.
        AbstractMap<String, Object> newMatrix = (AbstractMap<String, Object>) response
                .get(AGCrossSelling2Keys.ATTR_MATRIX);
        // When the key is present with a null value, nothing is updated, yet the caller still
        // returns SendLastPing.
        if (newMatrix != null) {
            attributesMatrix.updateWithMapForGivenMXKey(newMatrix,
                    AGCrossSelling2Keys.ATTR_MATRIX);

            attributesMatrixWasUpdated();
        }
    }

    private void attributesMatrixWasUpdated() {
        wasMatrixDefinitionUpdated = true;

        save();
    }

    private boolean areServerProvidedAttributesPresentInResponse(HashMap<String, Object> response) {
        return response.containsKey(AGCrossSelling2Keys.ATTR_IDID)
                || response.containsKey(AGCrossSelling2Keys.ATTR_DEV_MODEL)
                || response.containsKey(AGCrossSelling2Keys.ATTR_DEV_TYPE);
    }

    private void updateServerProvidedAttributesFromResponse(HashMap<String, Object> response) {
        if (response.containsKey(AGCrossSelling2Keys.ATTR_IDID)) {
            // Numbers in a Gson-parsed map are Double, so they are converted to Long.
            IDID = GSONUtils.getLongFromMap(response, AGCrossSelling2Keys.ATTR_IDID);
        }

        if (response.containsKey(AGCrossSelling2Keys.ATTR_DEV_MODEL)) {
            // Stored as its string form. A numeric value 12 parsed by Gson becomes "12.0".
            deviceModelHash = response.get(AGCrossSelling2Keys.ATTR_DEV_MODEL).toString();
        }

        if (response.containsKey(AGCrossSelling2Keys.ATTR_DEV_TYPE)) {
            deviceType = GSONUtils.getLongFromMap(response, AGCrossSelling2Keys.ATTR_DEV_TYPE);
        }
    }

    private boolean isMatrixUpdatedDefinitionPresentInServerResponse(
            HashMap<String, Object> response) {
        return response.containsKey(AGCrossSelling2Keys.ATTR_MATRIX);
    }

    private void load() {
        String loadedJSON = FileUtils
                .loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_STATE_FILENAME);

        if (loadedJSON != null) {
            HashMap<String, Object> attributes = AGCrossSelling2Gson.getSingleton().fromJson(loadedJSON,
                    HashMap.class);

            // Reuses the response parser because save() writes the same keys.
            updateServerProvidedAttributesFromResponse(attributes);

            if (attributes.containsKey(AGCrossSelling2Keys.AUX_ATTR_WAS_MATRIX_UPDATED)) {
                // Read through toString so that both a Boolean and a string value parse.
                wasMatrixDefinitionUpdated = Boolean.parseBoolean(attributes.get(AGCrossSelling2Keys.AUX_ATTR_WAS_MATRIX_UPDATED).toString());
            }
        }
    }

    private void save() {
        HashMap<String, Object> dict = new HashMap<>();

        dict.put(AGCrossSelling2Keys.ATTR_IDID, IDID);
        dict.put(AGCrossSelling2Keys.ATTR_DEV_TYPE, deviceType);
        // left out when unknown, so that loading never reads a missing hash
        if (deviceModelHash != null) {
            dict.put(AGCrossSelling2Keys.ATTR_DEV_MODEL, deviceModelHash);
        }
        // Persisted so that a pending matrix identifier survives a restart.
        dict.put(AGCrossSelling2Keys.AUX_ATTR_WAS_MATRIX_UPDATED, wasMatrixDefinitionUpdated);


        // Persist the data
        String stringToSave = AGCrossSelling2Gson.getSingleton().toJson(dict);
        FileUtils.saveStringToFileWithName(stringToSave,
                AGCrossSelling2Utils.AGCS2_STATE_FILENAME);
    }

    /**
     * The attributes matrix and the token are left unchanged.
     */
    public void reset() {
        IDID = null;
        wasMatrixDefinitionUpdated = false;
        deviceModelHash = null;
        deviceType = null;

        FileUtils.deleteFileWithName(AGCrossSelling2Utils.AGCS2_STATE_FILENAME);
    }
}

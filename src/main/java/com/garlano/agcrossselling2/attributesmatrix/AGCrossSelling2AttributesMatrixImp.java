/*
 * Holds a per-ping-type table of attribute switches, loaded lazily from a saved file or a built-in
 * default JSON text and replaced wholesale by server settings. A query looks up the map for the
 * ping type, keeps the keys whose value is numerically 1, and appends the matrix key when the
 * caller's base attributes contain it. Loading and updating share one internal parser, which
 * expects the settings under a given key to hold an identifier and a data list whose first element
 * is the table. A successful public update writes the table back to file, and reset clears memory
 * and the file so the next query loads again.
 */
package com.garlano.agcrossselling2.attributesmatrix;

import com.garlano.agcrossselling2.utils.AGCrossSelling2Gson;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Keys;
import com.garlano.agcrossselling2.utils.AGCrossSelling2Utils;
import com.garlano.agcrossselling2.utils.FileUtils;
import com.google.gson.Gson;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGCrossSelling2AttributesMatrixImp implements AGCrossSelling2AttributesMatrix {

    /**
     * Maps each ping type to a map of attribute key to number; null means not loaded yet, which
     * makes the next query call loadMatrix.
     */
    private AbstractMap<String, Object> _attributes;
    private Number mIdentifier;

    @Override
    public Number getIdentifier() {
        return mIdentifier;
    }

    @Override
    public List<String> attributeKeysForPingTypeWithBaseAttributes(String pingType, AbstractMap<String, Object> pingAttributes) {
        if (_attributes == null) {
            loadMatrix();
        }
        AbstractMap<String, Object> pingTypeAttributes = (AbstractMap<String, Object>) _attributes.get(pingType);
        List<String> activatedAttributesForPingType;
        if (pingTypeAttributes == null) {
            // No attributes for this type of ping.
            activatedAttributesForPingType = new ArrayList<String>();
        } else {
            // Any exception, such as a value that is not a Number or null base attributes, yields
            // an empty list instead of propagating; e.g. table {"initial": {"a":1,"b":0}} with
            // base attributes holding the matrix key gives ["a", matrix key].
            try {
                activatedAttributesForPingType = getActivatedAttributesForPingType(pingType);
                addRequiredAttributesToActivatedAttributeswithBaseAttributes(activatedAttributesForPingType, pingAttributes);
            } catch (Exception e) {
                activatedAttributesForPingType = new ArrayList<String>();
            }
        }
        return activatedAttributesForPingType;
    }

    private void addRequiredAttributesToActivatedAttributeswithBaseAttributes(List<String> activatedAttributesForPingType, AbstractMap<String, Object> baseAttributes) {
        if (baseAttributes.containsKey(AGCrossSelling2Keys.ATTR_MATRIX)) {
            activatedAttributesForPingType.add(AGCrossSelling2Keys.ATTR_MATRIX);
        }
    }

    private List<String> getActivatedAttributesForPingType(String pingType) throws Exception {
        List<String> activatedAttributes = new ArrayList<String>();
        AbstractMap<String, Object> pingTypeAttributes = (AbstractMap<String, Object>) _attributes.get(pingType);
        if (pingTypeAttributes == null)
            throw new Exception();
        for (Map.Entry<String, Object> pairs : pingTypeAttributes.entrySet()) {
            // Gson's untyped parsing yields Double, so 1.0 matches; intValue truncates, so 1.5
            // also counts, while 0 or 2 do not.
            if (((Number) pairs.getValue()).intValue() == 1) {
                activatedAttributes.add(pairs.getKey());
            }
        }
        return activatedAttributes;
    }

    private void loadMatrix() {
        String savedMatrixText = FileUtils.loadStringFromFileWithName(AGCrossSelling2Utils.AGCS2_MATRIX_FILENAME);
        if (savedMatrixText == null) {
            savedMatrixText = AGCrossSelling2Utils.AGCS2_MATRIX_DEFAULT;
        }
        Gson gson = AGCrossSelling2Gson.getSingleton();
        // Parsing into a raw HashMap turns nested objects into maps and arrays into lists, which
        // the casts in internalUpdateWithMapForGivenMXKey rely on.
        HashMap<String, Object> savedSettings = gson.fromJson(savedMatrixText, HashMap.class);
        // The matrix key is used here because getStorableMatrixSettings nests the table under that
        // same key.
        internalUpdateWithMapForGivenMXKey(savedSettings , AGCrossSelling2Keys.ATTR_MATRIX);
    }

    @Override
    public boolean updateWithMapForGivenMXKey(AbstractMap<String, Object> newMatrixSettings, String MXKey) {
        boolean hasBeenUpdated = false;

        // The file is rewritten only when the settings contained MXKey.
        if (internalUpdateWithMapForGivenMXKey(newMatrixSettings , MXKey)) {
            saveMatrix();
            hasBeenUpdated = true;
        }

        return hasBeenUpdated;
    }

    private void saveMatrix() {
        HashMap<String, Object> matrixSettings = getStorableMatrixSettings();
        FileUtils.saveStringToFileWithName(matrixSettings.toString(), AGCrossSelling2Utils.AGCS2_MATRIX_FILENAME);
    }

    /**
     * Rebuilds the shape the parser expects, {matrix key: {id key: identifier, data key:
     * [table]}}.
     */
    private HashMap<String, Object> getStorableMatrixSettings() {
        HashMap<String, Object> internalRepresentation = new HashMap<String, Object>();
        HashMap<String, Object> storableMatrix = new HashMap<String, Object>();
        storableMatrix.put(AGCrossSelling2Keys.ATTR_MATRIX_ID, mIdentifier);
        ArrayList<AbstractMap<String, Object>> storableData = new ArrayList<AbstractMap<String, Object>>();
        storableData.add(_attributes);
        storableMatrix.put(AGCrossSelling2Keys.ATTR_MATRIX_DATA, storableData);
        internalRepresentation.put(AGCrossSelling2Keys.ATTR_MATRIX, storableMatrix);
        return internalRepresentation;
    }

    private boolean internalUpdateWithMapForGivenMXKey(AbstractMap<String, Object> newMatrixSettings , String MXKey) {
        boolean hasBeenUpdated = false;

        // Settings without MXKey leave the identifier and table unchanged and return false.
        AbstractMap<String, Object> storedMatrix = (AbstractMap<String, Object>) newMatrixSettings.get(MXKey);
        if (storedMatrix != null) {

            Number matrixIdentifier = (Number) storedMatrix.get(AGCrossSelling2Keys.ATTR_MATRIX_ID);
            if (matrixIdentifier == null) {
                mIdentifier = AGCrossSelling2Keys.ATTR_MATRIX_DEFAULT_ID;
            } else {
                mIdentifier = matrixIdentifier;
            }

            List<Object> rawMatrixData = (List<Object>) storedMatrix.get(AGCrossSelling2Keys.ATTR_MATRIX_DATA);

            // Only the first list element is read; a missing or empty data list throws out of this
            // method.
            AbstractMap<String, Object> matrixData = (AbstractMap<String, Object>) rawMatrixData.get(0);

            // A null first element becomes an empty table, so later queries return empty lists
            // instead of loading again.
            if (matrixData == null) {
                _attributes = new HashMap<String, Object>();
            } else {
                _attributes = matrixData;
            }

            hasBeenUpdated = true;
        }

        return hasBeenUpdated;
    }

    /**
     * The next query calls loadMatrix, which uses whatever the file utility returns or the default
     * text when that is null.
     */
    public void reset() {
        _attributes = null;
        FileUtils.deleteFileWithName(AGCrossSelling2Utils.AGCS2_MATRIX_FILENAME);
    }
}

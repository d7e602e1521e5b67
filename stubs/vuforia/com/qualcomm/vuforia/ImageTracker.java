/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public class ImageTracker extends Tracker {
	private final List<DataSet> mDataSets = new ArrayList<DataSet>();
	private final List<DataSet> mActiveDataSets = new ArrayList<DataSet>();

	ImageTracker() {
	}

	public static int getClassType() {
		return 1;
	}

	public synchronized DataSet createDataSet() {
		DataSet dataSet = new DataSet();
		mDataSets.add(dataSet);
		return dataSet;
	}

	public synchronized boolean activateDataSet(DataSet dataSet) {
		if (!mDataSets.contains(dataSet) || mActiveDataSets.contains(dataSet)) {
			return false;
		}
		return mActiveDataSets.add(dataSet);
	}

	public synchronized boolean deactivateDataSet(DataSet dataSet) {
		return mActiveDataSets.remove(dataSet);
	}

	public synchronized boolean destroyDataSet(DataSet dataSet) {
		if (mActiveDataSets.contains(dataSet)) {
			return false;
		}
		return mDataSets.remove(dataSet);
	}

	public synchronized DataSet getActiveDataSet() {
		return mActiveDataSets.isEmpty() ? null : mActiveDataSets.get(0);
	}

	/** The trackable of an active data set that carries that image target's name. */
	synchronized Trackable findActiveTrackable(String name) {
		for (DataSet dataSet : mActiveDataSets) {
			for (int i = 0; i < dataSet.getNumTrackables(); i++) {
				if (dataSet.getTrackable(i).getName().equals(name)) {
					return dataSet.getTrackable(i);
				}
			}
		}
		return null;
	}
}

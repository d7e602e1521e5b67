/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class DataSet {
	public static final class STORAGE_TYPE {
		public static final int STORAGE_APPRESOURCE = 1;
		public static final int STORAGE_ABSOLUTE = 2;
	}

	private final List<Trackable> mTrackables = new ArrayList<Trackable>();

	DataSet() {
	}

	/** Loads one Trackable for each ImageTarget that the data set file names. */
	public boolean load(String path, int storageType) {
		try {
			NodeList targets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(path)).getElementsByTagName("ImageTarget");
			mTrackables.clear();
			for (int i = 0; i < targets.getLength(); i++) {
				mTrackables.add(new Trackable(((Element) targets.item(i)).getAttribute("name")));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public int getNumTrackables() {
		return mTrackables.size();
	}

	public Trackable getTrackable(int index) {
		return mTrackables.get(index);
	}
}

/*
 * Checks that the AR adapter reports image targets found and lost with indices counted across
 * every data set it loads, passes camera images to the engine, and reports nothing once stopped.
 * The test writes data set files, delivers camera States by hand, and compares the engine calls
 * recorded as strings.
 */
package com.garlano.vuforia;

import static org.junit.Assert.*;

import android.content.Intent;

import com.garlano.EngineShadows;
import com.garlano.TestSupport;
import com.garlano.kidsbookreader.KidsBookReader;
import com.qualcomm.vuforia.Frame;
import com.qualcomm.vuforia.Image;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.State;
import com.qualcomm.vuforia.TrackerManager;
import com.qualcomm.vuforia.Vuforia;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarlanoVuforiaAdapterTest {

	/**
	 * Writes one ImageTarget per name, in the given order, and returns the absolute path;
	 * DataSet.load reads only the name attribute.
	 */
	private static String dataSet(File dir, String name, String... targets) throws Exception {
		File file = new File(dir, name);
		try (FileWriter out = new FileWriter(file)) {
			out.write("<QCARConfig><Tracking>");
			for (String target : targets) out.write("<ImageTarget name=\"" + target + "\" size=\"1 1\"/>");
			out.write("</Tracking></QCARConfig>");
		}
		return file.getAbsolutePath();
	}

	@Test
	public void trackablesFoundAndLostAreReportedWithTheirIndices() throws Exception {
		KidsBookReader reader = Robolectric.buildActivity(KidsBookReader.class, new Intent().putExtra("bookpath", "/books/ar")).setup().get();
		String first = dataSet(reader.getFilesDir(), "a.xml", "chips", "stones");
		String second = dataSet(reader.getFilesDir(), "b.xml", "tree");
		EngineShadows.clear();

		// Indices run across the comma-joined files in order: chips 0, stones 1, tree 2.
		GarlanoVuforiaAdapter.startAugmentedReality(first + "," + second);
		// State resolves names only against an existing tracker's active data sets, so delivering
		// before this wait would yield no results.
		TestSupport.waitFor(() -> TrackerManager.getInstance().getTracker(ImageTracker.getClassType()) != null);

		Vuforia.deliverState(new State(new Frame(), "tree"));
		// Per consecutive state: tree appears (found 2), stones appears (found 1), then tree
		// vanishes (lost 2).
		Vuforia.deliverState(new State(new Frame(), "tree", "stones"));
		Vuforia.deliverState(new State(new Frame(), "stones"));
		TestSupport.flushGL(reader.getGLSurfaceView());
		assertEquals(Arrays.asList("trackableWasFoundWithIndex 2 [GL]", "trackableWasFoundWithIndex 1 [GL]", "trackableWasLostWithIndex 2 [GL]"), EngineShadows.calls());

		EngineShadows.clear();
		// A 2x2 RGB888 image takes 2*2*3 = 12 bytes.
		Vuforia.deliverState(new State(new Frame(new Image(Image.PIXEL_FORMAT.RGB888, 2, 2, new byte[12])), "stones"));
		GarlanoVuforiaAdapter.update();
		EngineShadows.await("onVuforiaCameraImageAvailable 2x2 12 [GL]");

		GarlanoVuforiaAdapter.stopAugmentedReality();
		TestSupport.waitFor(() -> TrackerManager.getInstance().getTracker(ImageTracker.getClassType()) == null);
		EngineShadows.clear();
		// With the tracker gone this State carries no results, so neither tracking nor an image
		// call may appear.
		Vuforia.deliverState(new State(new Frame(), "chips"));
		GarlanoVuforiaAdapter.update();
		TestSupport.waitFor(() -> true);
		TestSupport.flushGL(reader.getGLSurfaceView());
		assertTrue(EngineShadows.calls().isEmpty());
	}
}

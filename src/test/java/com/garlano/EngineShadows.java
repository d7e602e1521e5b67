/*
 * Robolectric shadows swap the native entry points of the app's Java classes for recorders, so
 * tests run without the engine and can check which calls reached it. Every shadow method appends a
 * text entry to one shared static list, with " [GL]" added when the caller's thread name starts
 * with "GLThread". Tests clear the list, act, and then either poll it with await or read a
 * snapshot from calls(). Every access to the list is synchronized, because the GL thread, worker
 * threads and the test thread record at the same time.
 */
package com.garlano;

import com.garlano.audio.GarlanoAudioCopycatNative;
import com.garlano.commerce.GarlanoInAppManager;
import com.garlano.ferrero.MKAppgenActivity;
import com.garlano.kidsbookreader.KidsBookReader;
import com.garlano.tts.GarlanoTextToSpeech;
import com.garlano.utils.camera.GarlanoCameraUtils;
import com.garlano.utils.lib.GarlanoUtils;
import com.garlano.vuforia.GarlanoVuforiaAdapter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Plays the C++ engine: records each native call that reaches it, with " [GL]" when on the GL thread. */
public class EngineShadows {
	/**
	 * Shared by every shadow, and static, so its entries carry over to the next test unless clear
	 * is called.
	 */
	private static final List<String> calls = new ArrayList<>();

	static synchronized void record(String call) {
		// The suffix lets tests require that a call came from the render thread, e.g.
		// "copycatBecameIdleCocos [GL]".
		calls.add(call + (Thread.currentThread().getName().startsWith("GLThread") ? " [GL]" : ""));
	}

	public static synchronized void clear() {
		calls.clear();
	}

	public static synchronized List<String> calls() {
		// Returns a copy, so callers can iterate over it while other threads keep recording.
		return new ArrayList<>(calls);
	}

	/** Waits (up to 10 s) until the engine got that call. */
	public static void await(String call) throws InterruptedException {
		try {
			// waitFor throws AssertionError when its tries run out; it is rethrown with the
			// expected call and everything recorded so far.
			TestSupport.waitFor(() -> calls().contains(call));
		} catch (AssertionError e) {
			throw new AssertionError("engine never got " + call + ", got " + calls());
		}
	}

	@Implements(KidsBookReader.class)
	public static class Reader extends ShadowActivity {
		@Implementation protected static void nativeChangeBookPath(String path) { record("nativeChangeBookPath " + path); }
		@Implementation protected static void nativeEnd() { record("nativeEnd"); }
	}

	@Implements(MKAppgenActivity.class)
	public static class MagicKinder extends Reader {
		@Implementation protected static void nativeOpenStoryWithAudioPath(String path) { record("nativeOpenStoryWithAudioPath " + path); }
		@Implementation protected static void nativeOpenStoryWithRecordPath(String path) { record("nativeOpenStoryWithRecordPath " + path); }
	}

	@Implements(GarlanoUtils.class)
	public static class Utils {
		@Implementation protected static void nativeDisplayPresentationLayerWithPath(String path) { record("nativeDisplayPresentationLayerWithPath " + path); }
		/**
		 * Only the path and the language go into the record; the keys and values arrays are left
		 * out.
		 */
		@Implementation protected static void nativeStartReadingBookWithPath(String path, String lang, String[] keys, String[] values) { record("nativeStartReadingBookWithPath " + path + " " + lang); }
	}

	@Implements(GarlanoInAppManager.class)
	public static class InApp {
		@Implementation protected static void itemWasPurchasedNative(String sku) { record("itemWasPurchasedNative " + sku); }
	}

	@Implements(GarlanoCameraUtils.class)
	public static class Camera {
		/**
		 * Only the frame size is recorded, not the YUV data.
		 */
		@Implementation protected static void nativeOnNewCameraYUVFrameIsReady(byte[] data, int width, int height) { record("nativeOnNewCameraYUVFrameIsReady " + width + "x" + height); }
	}

	@Implements(GarlanoVuforiaAdapter.class)
	public static class Vuforia {
		@Implementation protected static void trackableWasFoundWithIndex(int index) { record("trackableWasFoundWithIndex " + index); }
		@Implementation protected static void trackableWasLostWithIndex(int index) { record("trackableWasLostWithIndex " + index); }
		/**
		 * The pixel array's length is recorded along with the size, so tests can check the buffer
		 * size as well.
		 */
		@Implementation protected static void onVuforiaCameraImageAvailable(byte[] pixels, int width, int height) { record("onVuforiaCameraImageAvailable " + width + "x" + height + " " + pixels.length); }
	}

	@Implements(GarlanoTextToSpeech.class)
	public static class Tts {
		@Implementation protected static void ttsServiceFinishedSpeaking() { record("ttsServiceFinishedSpeaking"); }
	}

	@Implements(GarlanoAudioCopycatNative.class)
	public static class Copycat {
		@Implementation protected static void copycatStartedRecordingCocos() { record("copycatStartedRecordingCocos"); }
		@Implementation protected static void copycatProcessAndPlaySoundFileCocos() { record("copycatProcessAndPlaySoundFileCocos"); }
		@Implementation protected static void copycatBecameIdleCocos() { record("copycatBecameIdleCocos"); }
	}
}

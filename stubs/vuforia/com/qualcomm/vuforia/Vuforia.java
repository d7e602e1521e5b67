/*
 * Stand-in for the Vuforia SDK (com.qualcomm.vuforia), a device and camera engine that no registry
 * serves. It sees nothing by itself: the camera side hands it States (Vuforia.deliverState).
 */
package com.qualcomm.vuforia;

public class Vuforia {
	public interface UpdateCallbackInterface {
		void Vuforia_onUpdate(State state);
	}

	private static boolean sInitialized = false;
	private static UpdateCallbackInterface sCallback = null;

	/** @return 100 when Vuforia is ready. */
	public static synchronized int init() {
		sInitialized = true;
		return 100;
	}

	public static synchronized void deinit() {
		sInitialized = false;
		sCallback = null;
		Renderer.getInstance().setState(null);
	}

	public static synchronized void registerCallback(UpdateCallbackInterface callback) {
		sCallback = callback;
	}

	/** The camera side: a State for the latest frame, handed to the registered callback. */
	public static void deliverState(State state) {
		UpdateCallbackInterface callback;
		synchronized (Vuforia.class) {
			if (!sInitialized) {
				return;
			}
			Renderer.getInstance().setState(state);
			callback = sCallback;
		}
		if (callback != null) {
			callback.Vuforia_onUpdate(state);
		}
	}
}

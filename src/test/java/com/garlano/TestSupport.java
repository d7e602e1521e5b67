package com.garlano;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class TestSupport {
	/** Runs the main looper until the condition holds (up to 10 s; this package's clock is Robolectric's, so it counts). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 tries with a 10 ms sleep each make at least 10 s of wall time. The main looper is
		// idled before every check, so posted work runs first.
		for (int tries = 0; tries < 1000; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked only after an idle, so waitFor(() -> true) is a way to run
			// the main looper once.
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("condition never held");
	}

	/** Waits until what was queued on the GL thread before has run. */
	public static void flushGL(GLSurfaceView view) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// The GL thread runs queued events in order, so reaching this latch means everything
		// queued earlier has run.
		view.queueEvent(latch::countDown);
		if (!latch.await(10, TimeUnit.SECONDS)) throw new AssertionError("GL thread stuck");
	}

	/** The first view of that class under root, or null. */
	public static <T extends View> T findView(View root, Class<T> type) {
		// The root itself can match. The search is depth-first in child order and stops at the
		// first hit.
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = findView(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}

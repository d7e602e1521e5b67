/*
 * Exposes static entry points that start, stop, unblock and retune a single copycat capture, and
 * relays its events to native game code. Every entry point posts its work to the main looper, so
 * copycatInstance is only read and written on the main thread, and calls take effect
 * asynchronously in posting order. startCopycat is ignored while an instance exists; stopCopycat
 * stops it and clears the reference so a later start creates a fresh one. The listener forwards
 * each recorder event onto the GL thread through the view's event queue, where the matching native
 * method runs.
 */
package com.garlano.audio;

import android.os.Handler;
import android.os.Looper;

import com.garlano.utils.lib.GarlanoUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GarlanoAudioCopycatNative {
	private static final String logTag = "AppgenAudioCopycatNative";
	
	/**
	 * Holds at most one running capture; it is set and cleared only inside main-looper runnables.
	 */
	private static GarlanoAudioCopycatJava   copycatInstance;
	
	
	public static void startCopycat(final String recordingPath, final float startRecordingThreshold, final float stopRecordingThreshold) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (copycatInstance == null) {
					copycatInstance = new GarlanoAudioCopycatJava(recordingPath, startRecordingThreshold, stopRecordingThreshold, new AppgenAudioCopycatListener());
					copycatInstance.configureVoiceRecorder();
					copycatInstance.startRecording();
				}
			}
		});
	}
	
	
	public static void stopCopycat() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (copycatInstance != null) {
					copycatInstance.stopRecording();
					copycatInstance = null;
				}
			}
		});
	}
	
	
	/**
	 * Does nothing once stopCopycat has run, since the instance reference is then null.
	 */
	public static void signalRecordedFilePlayed() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (copycatInstance != null) {
					copycatInstance.signalRecordedFilePlayed();
				}
			}
		});
	}
	
	
	/**
	 * Forwards normalized 0–1 thresholds; changeVolumeThresholds scales them to raw amplitudes.
	 */
	public static void onRegisteredObserverChanged(final float newStartRecordingThreshold, final float newStopRecordingThreshold) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (copycatInstance != null) {
					copycatInstance.changeVolumeThresholds(newStartRecordingThreshold, newStopRecordingThreshold);
				}
			}
		});
	}
	
	
	
	/******************************************************************************************************/
	/*************************************       NATIVE METHODS DECLARATIONS        ***********************/
	/******************************************************************************************************/
	private static native void copycatStartedRecordingCocos();
	/**
	 * Called for copycatReadyToSpeak, after the clip's WAVE file has been closed and its sizes
	 * written.
	 */
	private static native void copycatProcessAndPlaySoundFileCocos();
	private static native void copycatBecameIdleCocos();
		
	
	
	/******************************************************************************************************/
	/******************************************   Copycat Listeners *******************************************/
	/******************************************************************************************************/
	private static class AppgenAudioCopycatListener implements GarlanoAudioCopycatJava.AudioCopycatListener {
		@Override
		public void copycatBecameIdle() {
			// The view is held weakly; if it is gone the event is dropped rather than queued, and
			// the same holds for the other two callbacks.
			Cocos2dxGLSurfaceView view = GarlanoUtils.getGlViewWeakReference().get();
			if (view != null) {
				view.queueEvent(new Runnable() {
					@Override
					public void run() {
						copycatBecameIdleCocos();
					}
				});
			}
		}
		
		@Override
		public void copycatStartedRecording() {
			Cocos2dxGLSurfaceView view = GarlanoUtils.getGlViewWeakReference().get();
			if (view != null) {
				view.queueEvent(new Runnable() {
					@Override
					public void run() {
						copycatStartedRecordingCocos();
					}
				});
			}
		}
		
		@Override
		public void copycatReadyToSpeak() {
			Cocos2dxGLSurfaceView view = GarlanoUtils.getGlViewWeakReference().get();
			if (view != null) {
				view.queueEvent(new Runnable() {
					@Override
					public void run() {
						copycatProcessAndPlaySoundFileCocos();
					}
				});
			}
		}
	}
}

/*
 * Records microphone audio as AAC in an MPEG-4 file at the path given by initWithPath, with one
 * MediaRecorder at a time. Starting ends any earlier recording, and end stops, releases and drops
 * the recorder. The background call pauses a live recording, and the foreground call resumes only
 * what that call paused.
 */
package com.garlano.utils.audio;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;

public class KBRAudioRecorder {

	private static final String TAG = "KBRAudioRecorder";

	private Activity mActivity;
	private MediaRecorder mRecorder;
	private String mPath;
	private boolean mPausedInBackground = false;

	public KBRAudioRecorder(Activity activity) {
		mActivity = activity;
	}

	public void initWithPath(String pPath) {
		mPath = pPath;
	}

	public void startRecording() {
		end();
		// The Context constructor of MediaRecorder exists only from API level 31.
		mRecorder = new MediaRecorder(mActivity);
		try {
			// MediaRecorder needs source, format, encoder and file set in this order before
			// prepare, or it throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "Recording error: " + e.getLocalizedMessage());
			// Any failed step releases the half-configured recorder, so nothing is left holding
			// the microphone.
			end();
		}
	}

	public void stopRecording() {
		end();
	}

	public void onEnterBackground() {
		if (mRecorder != null) {
			mRecorder.pause();
			mPausedInBackground = true;
		}
	}

	public void onEnterForeground() {
		if (mRecorder != null && mPausedInBackground) {
			mRecorder.resume();
		}
		mPausedInBackground = false;
	}

	public void end() {
		if (mRecorder != null) {
			try {
				// stop throws when no valid audio was captured, for example right after start; the
				// error is logged and release still runs.
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "Stop error: " + e.getLocalizedMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
		mPausedInBackground = false;
	}
}

/*
 * Stand-in for the cocos2d-x engine's background music player (org.cocos2dx.lib), which no
 * registry serves. Written from this project's callers, on android.media.MediaPlayer.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class Cocos2dxMusic {
	protected static final String TAG = Cocos2dxMusic.class.getSimpleName();

	protected MediaPlayer mBackgroundMediaPlayer;
	protected boolean mPaused;
	private String mCurrentPath;
	private boolean mPausedInBackground;

	public Cocos2dxMusic(Context context) {
	}

	public void playBackgroundMusic(String path, boolean isLoop) {
		if (mBackgroundMediaPlayer == null || !path.equals(mCurrentPath)) {
			end();
			mBackgroundMediaPlayer = new MediaPlayer();
			try {
				// This stub hands the path straight to MediaPlayer, so only file paths play,
				// whereas cocos2d-x opens a relative path from the APK assets.
				mBackgroundMediaPlayer.setDataSource(path);
				mBackgroundMediaPlayer.prepare();
			} catch (Exception e) {
				Log.e(TAG, "playBackgroundMusic: cannot play " + path + ": " + e.getMessage());
				end();
				return;
			}
			mCurrentPath = path;
		} else {
			mBackgroundMediaPlayer.seekTo(0);
		}
		mBackgroundMediaPlayer.setLooping(isLoop);
		mBackgroundMediaPlayer.start();
		mPaused = false;
	}

	public void pauseBackgroundMusic() {
		if (isBackgroundMusicPlaying()) {
			mBackgroundMediaPlayer.pause();
			mPaused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mPaused) {
			mBackgroundMediaPlayer.start();
			mPaused = false;
		}
	}

	public void stopBackgroundMusic() {
		end();
	}

	public boolean isBackgroundMusicPlaying() {
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public void onEnterBackground() {
		if (isBackgroundMusicPlaying()) {
			mBackgroundMediaPlayer.pause();
			mPausedInBackground = true;
		}
	}

	public void onEnterForeground() {
		if (mBackgroundMediaPlayer != null && mPausedInBackground) {
			mBackgroundMediaPlayer.start();
		}
		mPausedInBackground = false;
	}

	public void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mPaused = false;
		mPausedInBackground = false;
	}
}

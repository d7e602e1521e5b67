/*
 * Extends the Cocos2d-x music player with restart-on-new-track, seeking, pause queries and a
 * position reading that does not step back. It remembers the last path played and the last
 * position returned, and resets both when a track starts.
 */
package com.garlano.utils.audio;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxMusic;

public class KBRMusic extends Cocos2dxMusic {

	private int _lastBackgroundMusicCurrentPosition = 0;
	private String _lastMusicPlayed = "";
	
	public KBRMusic(Context pContext) {
		super(pContext);
	}
	
	@Override
	public void playBackgroundMusic(String pPath, boolean isLoop) {
		if (mBackgroundMediaPlayer != null) {
			// Replaying the same path skips end(), so the existing player is handed straight to
			// the base class; a different path releases it first.
			if (!_lastMusicPlayed.equals(pPath)) {
				end();
			}
		}
		
		super.playBackgroundMusic(pPath, isLoop);
		_lastMusicPlayed = pPath;
		_lastBackgroundMusicCurrentPosition = 0;
	}
	
	public int getBackgroundCurrentPosition() {
        int result = -1;
        if (mBackgroundMediaPlayer != null) {
        	int audioPosition = mBackgroundMediaPlayer.getCurrentPosition();
        	// A positive reading below the stored one returns the stored value, so last 5000 and
        	// reading 4900 gives 5000; a reading of 0 passes through and resets the stored value.
        	if (audioPosition > 0 && audioPosition < _lastBackgroundMusicCurrentPosition) {
        		audioPosition = _lastBackgroundMusicCurrentPosition;
        	} else {
        		_lastBackgroundMusicCurrentPosition = audioPosition;
        	}
        	result = audioPosition;
        }
        // -1 means no player exists.
        return result;
	}
	
	public boolean isBackgroundMusicPaused() {
		return mPaused;
	}
	
	public void seekBackgroundMusicToTime(int msec) {
		if (mBackgroundMediaPlayer != null) {
			// Seek failures are only logged, so callers get no signal that the position did not
			// change.
			try {
				mBackgroundMediaPlayer.seekTo(msec);
			} catch (Exception e) {
				Log.e(TAG, "Seek error: " + e.getLocalizedMessage());
			}
		}
	}
}

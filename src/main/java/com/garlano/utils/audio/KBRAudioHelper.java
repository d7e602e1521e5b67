/*
 * Static bridge that gives Cocos2d-x code a second background-music channel and an audio recorder,
 * beside the primary channel inherited from Cocos2dxHelper. init must run first: it installs a
 * KBRMusic as the primary player and creates the secondary player and recorder, and every other
 * method dereferences these statics without null checks. The primary-channel methods cast
 * sCocos2dMusic to KBRMusic, so they work only while the object init installed is still in place.
 * Lifecycle calls reach the secondary player and the recorder together.
 */
package com.garlano.utils.audio;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxHelper;

public class KBRAudioHelper extends Cocos2dxHelper {

	/**
	 * Null until init runs; every secondary-channel method throws a NullPointerException before
	 * then.
	 */
	private static KBRMusic sCocos2dSecondaryMusic;
	private static KBRAudioRecorder sAudioRecorder;
	
	public static void playSecondaryBackgroundMusic(String pPath, boolean isLoop) { 
		sCocos2dSecondaryMusic.playBackgroundMusic(pPath, isLoop);
	}
	
	public static void pauseSecondaryBackgroundMusic() {
		sCocos2dSecondaryMusic.pauseBackgroundMusic();
	}
	
	public static void resumeSecondaryBackgroundMusic() {
		sCocos2dSecondaryMusic.resumeBackgroundMusic();
	}

	public static void stopSecondaryBackgroundMusic() {
		sCocos2dSecondaryMusic.stopBackgroundMusic();
	}
	
	public static boolean isBackgroundMusicPaused() {
		return ((KBRMusic)sCocos2dMusic).isBackgroundMusicPaused();
	}
	
	public static boolean isSecondaryBackgroundMusicPaused() {
		return sCocos2dSecondaryMusic.isBackgroundMusicPaused();
	}
	
	public static void seekBackgroundMusicToTime(int msec) {
		((KBRMusic)sCocos2dMusic).seekBackgroundMusicToTime(msec);
	}
	
	public static void seekSecondaryBackgroundMusicToTime(int msec) {
		sCocos2dSecondaryMusic.seekBackgroundMusicToTime(msec);
	}
	
	/**
	 * Replaces the inherited primary player, which the later casts to KBRMusic depend on.
	 */
	public static void init(Activity activity) {
		Cocos2dxHelper.sCocos2dMusic = new KBRMusic(activity);
        sCocos2dSecondaryMusic = new KBRMusic(activity);
        sAudioRecorder = new KBRAudioRecorder(activity);
    }
	
	public static int getBackgroundMusicCurrentPosition() {
		return ((KBRMusic)sCocos2dMusic).getBackgroundCurrentPosition();
	}
	
	public static int getSecondaryBackgroundMusicCurrentPosition() {
		return sCocos2dSecondaryMusic.getBackgroundCurrentPosition();
	}
	
	public static boolean isSecondaryBackgroundMusicPlaying() {
		return sCocos2dSecondaryMusic.isBackgroundMusicPlaying();
	}

	/**
	 * Pauses state in the secondary player and recorder only; the primary player is not touched
	 * here.
	 */
	public static void onEnterBackground() {
        sCocos2dSecondaryMusic.onEnterBackground();
        sAudioRecorder.onEnterBackground();
    }

    public static void onEnterForeground() {
        sCocos2dSecondaryMusic.onEnterForeground();
        sAudioRecorder.onEnterForeground();
    }

    /**
     * Releases the secondary player and recorder; the statics stay assigned, so a later call
     * reaches the released objects.
     */
    public static void end() {
    	sCocos2dSecondaryMusic.end();
    	sAudioRecorder.end();
    }

    /**
     * The recorder must get its path here before startRecording is called.
     */
    public static void initRecordingWithPath(String pPath) {
    	sAudioRecorder.initWithPath(pPath); 
    }
    
    public static void startRecording() {
    	sAudioRecorder.startRecording();
    }

    public static void stopRecording() {
    	sAudioRecorder.stopRecording();
    }
}

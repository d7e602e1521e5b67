/*
 * Covers KBRAudioHelper's secondary background music and voice recording using Robolectric's media
 * shadows. setUp registers two sixty-second tracks with ShadowMediaPlayer so both paths can be
 * played and seeked, then starts a KidsBookReader before each test. Recording is checked by
 * reaching the helper's MediaRecorder through reflection.
 */
package com.garlano.utils.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import com.garlano.kidsbookreader.KidsBookReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KBRAudioHelperTest {

	@Before
	public void setUp() {
		// MediaInfo(60000, 0) declares a 60000 ms duration with no preparation delay, so seeks to
		// 2000, 4000 and 5000 ms all fall inside the track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/two.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Robolectric.buildActivity(KidsBookReader.class, new Intent().putExtra("bookpath", "/books/audio")).setup();
	}

	@Test
	public void secondaryMusicPlaysPausesResumesAndSeeks() {
		KBRAudioHelper.playSecondaryBackgroundMusic("/music/one.mp3", true);
		assertTrue(KBRAudioHelper.isSecondaryBackgroundMusicPlaying());

		KBRAudioHelper.pauseSecondaryBackgroundMusic();
		assertTrue(KBRAudioHelper.isSecondaryBackgroundMusicPaused());
		assertFalse(KBRAudioHelper.isSecondaryBackgroundMusicPlaying());

		KBRAudioHelper.resumeSecondaryBackgroundMusic();
		assertFalse(KBRAudioHelper.isSecondaryBackgroundMusicPaused());
		assertTrue(KBRAudioHelper.isSecondaryBackgroundMusicPlaying());

		KBRAudioHelper.seekSecondaryBackgroundMusicToTime(4000);
		// The seek completes through the main looper, so the looper is idled before the position
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000, KBRAudioHelper.getSecondaryBackgroundMusicCurrentPosition());

		KBRAudioHelper.stopSecondaryBackgroundMusic();
		assertFalse(KBRAudioHelper.isSecondaryBackgroundMusicPlaying());
		// Once stopped, the position reads -1.
		assertEquals(-1, KBRAudioHelper.getSecondaryBackgroundMusicCurrentPosition());
	}

	@Test
	public void reportedPositionNeverGoesBackUntilANewTrackStarts() {
		KBRAudioHelper.playSecondaryBackgroundMusic("/music/one.mp3", false);
		KBRAudioHelper.seekSecondaryBackgroundMusicToTime(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, KBRAudioHelper.getSecondaryBackgroundMusicCurrentPosition());
		// A seek back to 2000 leaves the reported position at 5000: within one track the value
		// only grows.
		KBRAudioHelper.seekSecondaryBackgroundMusicToTime(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, KBRAudioHelper.getSecondaryBackgroundMusicCurrentPosition());

		// Starting another track resets that floor, so the same 2000 ms seek is now reported.
		KBRAudioHelper.playSecondaryBackgroundMusic("/music/two.mp3", false);
		KBRAudioHelper.seekSecondaryBackgroundMusicToTime(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2000, KBRAudioHelper.getSecondaryBackgroundMusicCurrentPosition());
	}

	@Test
	public void recordingGoesToThePathAndStops() {
		KBRAudioHelper.initRecordingWithPath("/sdcard/voice.m4a");
		KBRAudioHelper.startRecording();
		// The MediaRecorder sits in the mRecorder field of the static sAudioRecorder object, read
		// by reflection to check its state, output path and microphone source.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(KBRAudioHelper.class, "sAudioRecorder"), "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals("/sdcard/voice.m4a", shadow.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());

		KBRAudioHelper.stopRecording();
		// Stopping leaves the recorder released, not just stopped.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}
}

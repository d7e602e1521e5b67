/*
 * Robolectric tests of the copycat audio recorder. A ShadowAudioRecord source stands in for the
 * microphone and fills every 16-bit sample with the shared level, and EngineShadows records the
 * engine callbacks. Tests raise and lower level to start a recording and end it with silence. They
 * advance the shadow clock while polling for callbacks made on the GL thread, and check the size
 * fields of the resulting WAV file. The last test calls the WAV header builder and the peak
 * amplitude helper directly.
 */
package com.garlano.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garlano.EngineShadows;
import com.garlano.kidsbookreader.KidsBookReader;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GarlanoAudioCopycatTest {

	/** The microphone: every sample at the level the test sets. */
	private static volatile short level = 0;

	@After
	public void tearDown() {
		// The source is registered on ShadowAudioRecord itself, so it is cleared to keep it out of
		// later tests.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Each try advances the shadow clock 100 ms and sleeps 20 ms, for up to 500 tries. The check
	 * that follows wants the exact count, so extra calls fail the test as well as missing ones.
	 */
	private static void waitForCalls(String call, int count) throws InterruptedException {
		for (int tries = 0; tries < 500 && Collections.frequency(EngineShadows.calls(), call) < count; tries++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(count, Collections.frequency(EngineShadows.calls(), call));
	}

	/** Starts the copycat on a reader, with the microphone at the test's level, and records one loud clip. */
	private static File recordAClip() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// Writes each sample little-endian, low byte first: 20000 (0x4E20) becomes 0x20,
				// 0x4E. The i + 1 bound skips an odd trailing byte.
				for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
					audioData[i] = (byte) level;
					audioData[i + 1] = (byte) (level >> 8);
				}
				// A short sleep on each read lets time pass between buffers instead of spinning.
				try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				return sizeInBytes;
			}
		});
		KidsBookReader reader = Robolectric.buildActivity(KidsBookReader.class, new Intent().putExtra("bookpath", "/books/copycat")).setup().get();
		EngineShadows.clear();
		File wav = new File(reader.getFilesDir(), "copy.wav");

		level = 0;
		// The level is 0 before start, so the first callback awaited is the idle one.
		GarlanoAudioCopycatNative.startCopycat(wav.getAbsolutePath(), 0.5f, 0.2f);
		shadowOf(Looper.getMainLooper()).idle();
		EngineShadows.await("copycatBecameIdleCocos [GL]");

		// A loud level starts a recording, and after 50 ms of it the silence ends the clip, which
		// is then handed over to be played.
		level = 20000;
		EngineShadows.await("copycatStartedRecordingCocos [GL]");
		Thread.sleep(50);
		level = 0;
		waitForCalls("copycatProcessAndPlaySoundFileCocos [GL]", 1);
		return wav;
	}

	private static void assertValidWave(File wav) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
			byte[] header = new byte[44];
			file.readFully(header);
			ByteBuffer sizes = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
			// The RIFF size at offset 4 must equal file length minus 8, and the data size at
			// offset 40 must equal length minus the 44-byte header; a length over 44 means samples
			// were written.
			assertEquals(file.length() - 8, sizes.getInt(4));
			assertEquals(file.length() - 44, sizes.getInt(40));
			assertTrue(file.length() > 44);
		}
	}

	@Test
	public void loudSoundIsRecordedToAWaveFileUntilQuiet() throws Exception {
		assertValidWave(recordAClip());

		// played: it listens again, now with thresholds that this level no longer passes
		GarlanoAudioCopycatNative.onRegisteredObserverChanged(0.9f, 0.2f);
		GarlanoAudioCopycatNative.signalRecordedFilePlayed();
		shadowOf(Looper.getMainLooper()).idle();
		waitForCalls("copycatBecameIdleCocos [GL]", 2);
		level = 20000;
		Thread.sleep(200);
		// 200 ms at level 20000 must not start a second recording; only 31000 does.
		assertEquals(1, Collections.frequency(EngineShadows.calls(), "copycatStartedRecordingCocos [GL]"));
		level = 31000;
		waitForCalls("copycatStartedRecordingCocos [GL]", 2);

		GarlanoAudioCopycatNative.stopCopycat();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stoppingWhileTheClipWaitsToBePlayedKeepsItsWave() throws Exception {
		File wav = recordAClip();
		GarlanoAudioCopycatNative.stopCopycat();
		shadowOf(Looper.getMainLooper()).idle();
		// Gives the recorder time to finish after stop before the file is read.
		Thread.sleep(300);
		assertValidWave(wav);
	}

	@Test
	public void waveHeaderAndMaxAmplitude() throws Exception {
		// Mono at 44100 Hz with 16 bits: byte rate 44100 × 1 × 2 = 88200 and block align 1 × 2 =
		// 2.
		byte[] header = GarlanoAudioCopycatJava.AppgenWavUtils.getWAVEHeader(1, 44100, 16);
		ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44, header.length);
		assertEquals(44100, fields.getInt(24));
		assertEquals(88200, fields.getInt(28));
		assertEquals(2, fields.getShort(32));
		assertEquals(16, fields.getShort(34));

		byte[] samples = {100, 0, (byte) 0x48, (byte) 0xF4, (byte) 0xB7, 0x0B};   // 100, -3000, 2999
		// The peak is taken over absolute values: over all 6 bytes it is |−3000| = 3000, and over
		// only the first 2 bytes it is 100.
		assertEquals(3000f, GarlanoAudioCopycatJava.AppgenAudioProcessing.computeMaxAmplitude(samples, 6), 0f);
		assertEquals(100f, GarlanoAudioCopycatJava.AppgenAudioProcessing.computeMaxAmplitude(samples, 2), 0f);
	}
}

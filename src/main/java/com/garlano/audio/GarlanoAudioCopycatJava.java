/*
 * Runs a voice-activated capture loop on a background thread. It reads PCM blocks from the
 * microphone and measures each block's peak. It writes a WAVE file starting at the first block
 * loud enough to start a clip, and stops once the sound stays below the stop level for half a
 * second. The finished clip is announced through the listener. The loop then blocks until
 * signalRecordedFilePlayed or stopRecording opens the shared condition, after which it restarts
 * the recorder and overwrites the same file. Callers must run configureVoiceRecorder before
 * startRecording, since it creates the AudioRecord and turns the 0–1 thresholds into sample
 * amplitudes.
 */
package com.garlano.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Listens for loud enough sound, records it into a WAVE file and waits until it has been played back.
 * */
public class GarlanoAudioCopycatJava {
	private static final String    logTag                      = "AppgenAudioCopycatJava";
	
	// Defaults
	private static final int       RECORDER_SAMPLE_RATE_INT_DEFAULT    = 44100;
	private static final int       RECORDER_NUMBER_OF_CHANNELS_INT     = 1;		// 1 -> Mono, 2 -> Stereo
	private static final int       RECORDER_BITS_PER_SAMPLE_INT        = 16;
	private static final int       RECORDER_AUDIO_ENCODING             = AudioFormat.ENCODING_PCM_16BIT;
	private static final int       RECORDER_CHANNELS_FORMAT            = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Half of 2^16, i.e. 32768, the largest absolute value a signed 16-bit sample can take;
	 * thresholds are multiplied by it so they can be compared with raw peaks.
	 */
	private static final float     RECORDER_SAMPLES_MAX_ABS_AMPLITUDE  = (float) Math.pow(2.0, RECORDER_BITS_PER_SAMPLE_INT) / 2.0f;
	/**
	 * Tried in this order by configureVoiceRecorder; the first rate the device accepts wins.
	 */
	private static final int[]     RECORDER_SAMPLE_RATE_CONSTANTS      = {
			44100, 22050, 16000, 11025, 8000
	};
	
	// Configured Recorder attributes
	private int                    recorderSelectedSampleRate;
	
	// Threshold Constants
	private      float             startRecordingThreshold     = 0.70f;
	/**
	 * Both thresholds hold normalized 0–1 values until configureVoiceRecorder or
	 * changeVolumeThresholds scales them to raw amplitudes; start opens a clip, while stop only
	 * keeps an open clip alive.
	 */
	private      float             stopRecordingThreshold      = 0.50f;
	
	
	/**
	 * States of the capture loop in recordLoop, which cycles REBOOT, IDLE, RECORDING,
	 * PROCESS_PLAY_AND_WAIT and back to REBOOT.
	 */
	enum AudioRecorderState {
		REBOOT,
		IDLE,
		RECORDING,
		PROCESS_PLAY_AND_WAIT
	}
	
	
	// Listeners
	public interface AudioCopycatListener {
		/**
		 * Callbacks run on the recording thread inside recordLoop, not on the thread that created
		 * this object.
		 */
		void copycatStartedRecording();
		void copycatReadyToSpeak();
		void copycatBecameIdle();
	}
	
	
	// Class attributes
	private        boolean                     hasPermissionToRecord = false;
	/**
	 * Written by the recording thread, by stopRecording and by prepareRecordingFile; the loop
	 * condition reads it before every buffer.
	 */
	private        boolean                     isRecording = false;
	private        int                         recorderBufferSize;
	private        AudioRecord                 voiceRecorder;
	private        Thread                      recordingThread;
	/**
	 * Open only between prepareRecordingFile and closeWAVEFile; null means no clip is pending,
	 * which the end of recordLoop checks.
	 */
	private        BufferedOutputStream        audioOutFile;
	private        File                        recorderDestinationFile;
	
	private        AudioCopycatListener        cocosListener;
	private        String                      recordingPath;
	/**
	 * Starts closed; opened by signalRecordedFilePlayed or stopRecording to release the loop, and
	 * closed again by the loop after each wait so the next clip blocks anew.
	 */
	private        ConditionVariable           recordedFilePlayedCondition;
	
	
	public GarlanoAudioCopycatJava (String recordingPath, float startRecordingThreshold, float stopRecordingThreshold, AudioCopycatListener cocosListener) {
		this.recordingPath           = recordingPath;
		this.startRecordingThreshold = startRecordingThreshold;
		this.stopRecordingThreshold  = stopRecordingThreshold;
		this.cocosListener   = cocosListener;
		
		recordedFilePlayedCondition = new ConditionVariable(false);
	}
	
	
	/**
	 * Must run once before startRecording. If no rate passes, the rate and buffer size keep their
	 * earlier values (0 on a new instance). The thresholds are scaled in place, so a second call
	 * multiplies them by 32768 again.
	 */
	public void configureVoiceRecorder() {
		// Selects the best sampleRate based on the device capabilities
		for (int i=0; i<RECORDER_SAMPLE_RATE_CONSTANTS.length; ++i) {
			int possibleSampleRate = RECORDER_SAMPLE_RATE_CONSTANTS[i];
			int possibleMinBufferSize = AudioRecord.getMinBufferSize(possibleSampleRate, RECORDER_CHANNELS_FORMAT, RECORDER_AUDIO_ENCODING);
			if (possibleMinBufferSize != AudioRecord.ERROR_BAD_VALUE) {
				// It's supported! : )
				recorderSelectedSampleRate = possibleSampleRate;
				recorderBufferSize = possibleMinBufferSize;
				
				Log.d(logTag, String.format("configureVoiceRecorder() -> selected sampleRate=%d.", possibleSampleRate));
				break;
				
			} else {
				Log.e(logTag, String.format("configureVoiceRecorder() -> sampleRate=%d not supported. Trying next value.", possibleSampleRate));
			}
		}
		
		voiceRecorder = new AudioRecord(
				MediaRecorder.AudioSource.VOICE_RECOGNITION, // Caution with the source selctor
				recorderSelectedSampleRate,
				RECORDER_CHANNELS_FORMAT,
				RECORDER_AUDIO_ENCODING,
				recorderBufferSize
		);
		
		// This is a patch to use the normalized value between 0 and 1 based on the 2^15 max value of signed 16bit int
		startRecordingThreshold = RECORDER_SAMPLES_MAX_ABS_AMPLITUDE * startRecordingThreshold;
		// Example: start 0.70 becomes 22937.6 and stop 0.50 becomes 16384 in raw sample units.
		stopRecordingThreshold  = RECORDER_SAMPLES_MAX_ABS_AMPLITUDE * stopRecordingThreshold;
	}
	
	
	/**
	 * Each call starts a new thread running recordLoop; an IOException from the file writes ends
	 * that thread after logging.
	 */
	public void startRecording() {
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					isRecording = true;
					
					recordLoop();
					
				} catch (IOException e) {
					Log.d(logTag, "Unknown exception in background thread");
					e.printStackTrace();
				}
			}
		});
		
		recordingThread.start();
	}
	
	
	/**
	 * Clearing the flag and interrupting end the loop at its next check; opening the condition
	 * wakes a loop blocked waiting for playback so it can reach that check and release the
	 * recorder.
	 */
	public void stopRecording() {
		isRecording = false;
		recordingThread.interrupt();
		recordedFilePlayedCondition.open();
	}
	
	
	/**
	 * Releases the PROCESS_PLAY_AND_WAIT state so the loop restarts the recorder and prepares a
	 * new file.
	 */
	public void signalRecordedFilePlayed() {
		recordedFilePlayedCondition.open();
	}


	/**
	 * Takes normalized 0–1 values, unlike the constructor whose values are scaled later in
	 * configureVoiceRecorder; for example 0.25 becomes 8192.
	 */
	public void changeVolumeThresholds(float newStartRecording, float newStopRecording) {
		startRecordingThreshold = RECORDER_SAMPLES_MAX_ABS_AMPLITUDE * newStartRecording;
		stopRecordingThreshold = RECORDER_SAMPLES_MAX_ABS_AMPLITUDE * newStopRecording;
	}
	
	
	/**
	 * Runs on the recording thread until isRecording is cleared or the thread is interrupted. Each
	 * pass reads one buffer, measures its peak and the elapsed time, then acts by state. written
	 * counts only the sample bytes of the current clip and supplies the WAVE sizes when the clip
	 * is closed.
	 */
	private void recordLoop() throws IOException {
		int   written  = 0;
		int numberOfReadBytes;
		
		byte[] capturedSamplesBuffer = new byte[recorderBufferSize];
		
		final int    capturedSamplesLength = capturedSamplesBuffer.length;
		// Quiet time that ends a clip; every buffer at or above the stop level refills it.
		final float  idleTimeoutInMillis   = 500.0f;
		       float countdownTimeoutInMillis = idleTimeoutInMillis;
		float  maxAmplitudeValue;
		long   deltaTimeInMillis,
		       currentClockMeasureInMillis;
		
		AudioRecorderState audioRecorderState = AudioRecorderState.REBOOT;
		
		currentClockMeasureInMillis = SystemClock.uptimeMillis();
		Log.d(logTag, String.format(">> THRESHOLDS: %.2f to %.2f", startRecordingThreshold, stopRecordingThreshold));
		while (isRecording && !Thread.interrupted()) {
			numberOfReadBytes = voiceRecorder.read(capturedSamplesBuffer, 0, capturedSamplesLength);
			
			// A negative read result makes the peak 0, so that block counts as silence for the
			// thresholds.
			maxAmplitudeValue = AppgenAudioProcessing.computeMaxAmplitude(capturedSamplesBuffer, numberOfReadBytes);
			
			// Evaluate the time increment
			deltaTimeInMillis           = currentClockMeasureInMillis;
			currentClockMeasureInMillis = SystemClock.uptimeMillis();
			// Time since the previous pass, e.g. clock readings 1000 then 1023 give 23 ms; the
			// quiet countdown subtracts this.
			deltaTimeInMillis           = currentClockMeasureInMillis-deltaTimeInMillis;
			
			// Perform automata action
			switch (audioRecorderState) {
				case REBOOT:
					// On the first pass the recorder has not been started, so the else branch
					// opens the file and starts capture, and the next pass sees RECORDING and
					// moves to IDLE. After a clip the recorder was stopped, so the same path
					// reopens the file.
					int voiceRecorderState = voiceRecorder.getRecordingState();
					
					if (voiceRecorderState == AudioRecord.RECORDSTATE_RECORDING) {
						audioRecorderState = AudioRecorderState.IDLE;
						
						if(cocosListener != null)
							cocosListener.copycatBecameIdle();
						
					} else {
						// Again handle the missing permission attempts
						if(voiceRecorderState == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							hasPermissionToRecord = false;
							Log.e(logTag, "recordLoop() permission to record NOT GRANTED. Disabling voice recorder.");
							voiceRecorder.release();
							return;
						}
						
						hasPermissionToRecord = true;
						prepareRecordingFile();
						
						// Signal the start of recording
						voiceRecorder.startRecording();
					}
					break;
				
				case IDLE:
					
					// The triggering buffer is written too, so the clip starts with the block that
					// crossed the threshold.
					if (maxAmplitudeValue >= startRecordingThreshold) {
						// Entering the recording state
						audioOutFile.write(capturedSamplesBuffer, 0, numberOfReadBytes);
						audioRecorderState = AudioRecorderState.RECORDING;
						countdownTimeoutInMillis = idleTimeoutInMillis;
						written += numberOfReadBytes;
						
						if(cocosListener != null)
							cocosListener.copycatStartedRecording();
					}
					break;
				
				case RECORDING:
					Log.d(logTag, String.format("AMP: %.2f \tN_VOL: %.2f", maxAmplitudeValue, maxAmplitudeValue/RECORDER_SAMPLES_MAX_ABS_AMPLITUDE));
					
					// Filling audio buffer
					audioOutFile.write(capturedSamplesBuffer, 0, numberOfReadBytes);
					written += numberOfReadBytes;
					
					// Example: with 20 ms buffers, 25 consecutive quiet passes use up the 500 ms,
					// while any single buffer at or above the stop level resets the count; a zero
					// or negative delta leaves it unchanged.
					if (maxAmplitudeValue >= stopRecordingThreshold) {
						// Refill the timeout
						countdownTimeoutInMillis = idleTimeoutInMillis;
					} else {
						// Decrease the timeout by how much the iteration took
						if (deltaTimeInMillis > 0) {
							countdownTimeoutInMillis -= deltaTimeInMillis;
						}
						
						// Check if timer expired
						if (countdownTimeoutInMillis <= 0.0f) {
							audioRecorderState = AudioRecorderState.PROCESS_PLAY_AND_WAIT;
							// Stopping capture here means REBOOT will restart it and reopen the
							// file once playback is signalled.
							voiceRecorder.stop();
							
							// closeWAVEFile nulls audioOutFile, so the cleanup after the loop does
							// not close this clip a second time.
							closeWAVEFile(written);
							written = 0;
						}
					}
					break;
				
				case PROCESS_PLAY_AND_WAIT:
					if(cocosListener != null)
						cocosListener.copycatReadyToSpeak();
					
					// Wait until the recorded file has been played (or the recording is stopped)
					recordedFilePlayedCondition.block();
					// Re-closing makes the next clip wait again; if stopRecording opened it, the
					// loop condition is now false and the loop exits instead.
					recordedFilePlayedCondition.close();
					audioRecorderState          = AudioRecorderState.REBOOT;
					
					break;
			}
		}
		
		// Manually closing the recording path here (unless the last clip was already closed), but should be substituted with a cleaner implementation
		voiceRecorder.stop();
		voiceRecorder.release();
		if (audioOutFile != null)
			closeWAVEFile(written);
	}
	
	
	/**
	 * Opens the destination for overwrite and writes a 44-byte header whose size fields are still
	 * 0, to be filled in by closeWAVEFile. On failure it clears isRecording, which ends the loop
	 * at its next check.
	 */
	private void prepareRecordingFile() {
		recorderDestinationFile = new File(recordingPath);
		
		try {
			audioOutFile = new BufferedOutputStream(new FileOutputStream(recorderDestinationFile, false));
			
			byte[] waveHeader = AppgenWavUtils.getWAVEHeader(
					RECORDER_NUMBER_OF_CHANNELS_INT,
					recorderSelectedSampleRate,
					RECORDER_BITS_PER_SAMPLE_INT);
			
			audioOutFile.write(waveHeader);
			
		} catch (FileNotFoundException e) {
			Log.e(logTag, "File constructor FAILED");
			Log.e(logTag, recorderDestinationFile.getPath());
			isRecording = false;
		} catch (IOException e) {
			Log.e(logTag, "write(waveHeader) FAILED");
			isRecording = false;
		}
	}

	
	/**
	 * Flush and close come first so all sample bytes are on disk before the size fields are
	 * patched through a separate handle.
	 */
	private void closeWAVEFile(int written) throws IOException {
		audioOutFile.flush();
		audioOutFile.close();
		audioOutFile = null;
		
		// Fill the missing part of the wave file
		AppgenWavUtils.writeMissingWAVEData(recorderDestinationFile, written);
	}



	static class AppgenWavUtils {
		/**
		 * Builds the 44-byte PCM header with little-endian fields; e.g. 1 channel, 44100 Hz and 16
		 * bits give a byte rate of 88200 and a block align of 2. Both size fields are left 0.
		 */
		static byte[] getWAVEHeader(int numberOfChannels, int sampleRate, int bitsPerSample) {
			byte sampleRate_byte0 = (byte) (sampleRate & 0xFF);
			byte sampleRate_byte1 = (byte) ((sampleRate >> 8) & 0xFF);
			byte sampleRate_byte2 = (byte) ((sampleRate >> 16) & 0xFF);
			byte sampleRate_byte3 = (byte) ((sampleRate >> 24) & 0xFF);
			
			int totalByteRate = sampleRate * bitsPerSample * numberOfChannels / 8;
			byte totalByteRate_byte0 = (byte) (totalByteRate & 0xFF);
			byte totalByteRate_byte1 = (byte) ((totalByteRate >> 8) & 0xFF);
			byte totalByteRate_byte2 = (byte) ((totalByteRate >> 16) & 0xFF);
			byte totalByteRate_byte3 = (byte) ((totalByteRate >> 24) & 0xFF);
			
			byte bytesPerBlock = (byte) (bitsPerSample * numberOfChannels / 8);
			
			byte[] waveHeader = new byte[]{
					// RIFF File Header
					'R', 'I', 'F', 'F',
					0x00, 0x00, 0x00, 0x00, // Size -> bytes number of rest of the file
					'W', 'A', 'V', 'E',
					// fmt chunk id
					'f', 'm', 't', ' ',
					0x10, 0x00, 0x00, 0x00,
					0x01, 0x00, // 1 -> PCM 2 -> ADPCM, IMA or Microsoft
					(byte) numberOfChannels, 0x00,
					// Sample rate
					sampleRate_byte0, sampleRate_byte1, sampleRate_byte2, sampleRate_byte3,
					// Total byte rate
					totalByteRate_byte0, totalByteRate_byte1, totalByteRate_byte2, totalByteRate_byte3,
					bytesPerBlock, 0x00, // Block align
					(byte) bitsPerSample, 0x00,
					// data chunk
					'd', 'a', 't', 'a',
					0x00, 0x00, 0x00, 0x00 // Number of data samples
			};
			
			return waveHeader;
		}
		
		
		/**
		 * Opening in rw mode keeps the existing contents and patches two little-endian sizes in
		 * place. Example: written 1000 gives fileSize 1044, so offset 4 gets 1036 (RIFF size) and
		 * offset 40 gets 1000 (data size).
		 */
		static void writeMissingWAVEData(File destinationFile, int written) throws IOException {
			// Un-truncating the file
			RandomAccessFile audioFile_raf = new RandomAccessFile(destinationFile, "rw");
			
			// Converts to little endian
			byte[] intValue_littleEndian = new byte[4];
			
			// 'written' counts only the samples, the 44 header bytes come before them
			int fileSize = written + 44;
			
			// Missing bytes after removing the first 8 -> 4 data size + 4 RIFF
			int riffExtra = 8;
			intValue_littleEndian[0] = (byte)((fileSize-riffExtra) & 0xFF);
			intValue_littleEndian[1] = (byte)(((fileSize-riffExtra) >> 8) & 0xFF);
			intValue_littleEndian[2] = (byte)(((fileSize-riffExtra) >> 16) & 0xFF);
			intValue_littleEndian[3] = (byte)(((fileSize-riffExtra) >> 24) & 0xFF);
			// Writing the first missing data offset of 4 bytes
			audioFile_raf.seek(4);
			audioFile_raf.write(intValue_littleEndian);
			
			// Missing bytes after removing the whole 44 byte header
			int dataExtra = 44;
			intValue_littleEndian[0] = (byte)((fileSize-dataExtra) & 0xFF);
			intValue_littleEndian[1] = (byte)(((fileSize-dataExtra) >> 8) & 0xFF);
			intValue_littleEndian[2] = (byte)(((fileSize-dataExtra) >> 16) & 0xFF);
			intValue_littleEndian[3] = (byte)(((fileSize-dataExtra) >> 24) & 0xFF);
			// Writing the second missing data offset of 4 bytes
			audioFile_raf.seek(40);
			audioFile_raf.write(intValue_littleEndian);
			
			// Close
			audioFile_raf.close();
		}
	}
	
	
	static class AppgenAudioProcessing {
		
		/**
		 * Reads samplesRead bytes as little-endian signed 16-bit samples and returns the largest
		 * absolute value; bytes 0x00,0x80 give -32768, whose absolute value 32768 fits because
		 * Math.abs works on the promoted int. A samplesRead of 0 or less returns 0.
		 */
		static float computeMaxAmplitude(byte[] audioSamples, int samplesRead) {
			// Processing the aplitude values
			float maxAmplitude = 0;
			for (int i = 0; i < samplesRead; i += 2) {
				// Masking the low byte stops its sign bit from spreading into the high byte.
				short sampleValue = (short) ((audioSamples[i] & 0x00FF) | (audioSamples[i + 1] << 8));
				maxAmplitude = Math.max(maxAmplitude, Math.abs(sampleValue));
			}
			
			return maxAmplitude;
		}
		
		
		/**
		 * Sums the squared 16-bit samples and returns the square root of that sum divided by
		 * samplesRead; a samplesRead of 0 yields NaN.
		 */
		static float computeSamplesRMS(byte[] audioSamples, int samplesRead) {
			float rmsAmplitude = 0.0f;
			
			for (int i=0; i<samplesRead; i+=2) {
				short sampleValue = (short) ( (audioSamples[i] & 0x00FF) | (audioSamples[i+1] << 8) );
				rmsAmplitude += (sampleValue * sampleValue);
			}
			
			return (float)Math.sqrt(rmsAmplitude / samplesRead);
		}
	}
}

package com.solritia.controllers;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone on its own thread while started and keeps the loudness in
 * currentPowerLevel: 100 for a full-scale sound, less for quieter ones, never below 0. The
 * sensitivity (from -0.7 down to -1.7) scales how fast the level falls with the sound's decibels
 * below full scale, so the same sound gives a higher level at -0.7 than at -1.7.
 */
public class VoiceRecognitionController {
	private static final int SAMPLE_RATE = 8000;
	private static final double FULL_SCALE = Short.MAX_VALUE;
	private static final double MAX_POWER_LEVEL = 100;

	public static volatile double currentPowerLevel;
	public static volatile float sensivity = -0.7f;

	private AudioRecord recorder;
	private Thread recognizingThread;
	private volatile boolean isRecognizing;

	public void startVoiceRecognizing() {
		// Starting while running first stops the old thread and recorder, so at most one reader
		// exists.
		stopVoiceRecognizing();
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// getMinBufferSize is in bytes and each 16-bit sample takes two, so 640 bytes hold 320
		// samples.
		final short[] buffer = new short[bufferSize / 2];
		audioRecord.startRecording();
		recorder = audioRecord;
		isRecognizing = true;
		recognizingThread = new Thread() {
			@Override
			public void run() {
				while (isRecognizing) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					// read gives 0 or a negative error code on failure; the last level then stays.
					if (read > 0) {
						currentPowerLevel = powerLevel(buffer, read);
					}
				}
			}
		};
		recognizingThread.start();
	}

	public void stopVoiceRecognizing() {
		isRecognizing = false;
		if (recognizingThread != null) {
			try {
				// Waits for the loop to end before the recorder is stopped and released, so no
				// read runs on a released recorder.
				recognizingThread.join();
			} catch (InterruptedException e) {
				// Keeps the interrupt for the caller; the recorder is still released below.
				Thread.currentThread().interrupt();
			}
			recognizingThread = null;
		}
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	private static double powerLevel(short[] samples, int count) {
		double sum = 0;
		for (int i = 0; i < count; i++) {
			// Each square fits an int: 32768 * 32768 is 2^30.
			sum += samples[i] * samples[i];
		}
		double rms = Math.sqrt(sum / count);
		// Silence would make log10 return negative infinity.
		if (rms == 0) {
			return 0;
		}
		// An rms of 3277 is a tenth of full scale, or -20 dB. That gives level 100 - 0.7 * 20 = 86
		// at -0.7 and 66 at -1.7. The quietest nonzero rms, 1, is about -90 dB and gives 37 at
		// -0.7 but 0 at -1.7.
		double decibelsBelowFullScale = 20 * Math.log10(rms / FULL_SCALE);
		return Math.max(0, MAX_POWER_LEVEL + (-sensivity) * decibelsBelowFullScale);
	}
}

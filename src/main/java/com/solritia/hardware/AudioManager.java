package com.solritia.hardware;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays sound files from the app's assets, each with its own MediaPlayer that is freed when the
 * sound ends.
 */
public class AudioManager {
	private static final String TAG = "AudioManager";

	public void play(Context context, String assetPath) {
		// A new player per call, so sounds can overlap.
		final MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			// Each player frees itself when its sound ends.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mediaPlayer.release();
				}
			});
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot play " + assetPath, e);
			// Completion never comes for a player that failed to load, so it is freed here.
			player.release();
		}
	}
}

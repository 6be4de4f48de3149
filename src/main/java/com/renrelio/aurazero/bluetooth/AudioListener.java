/*
 * Singleton audio-focus listener for the music player. On a transient focus loss while
 * MusicService is playing, it sends a pause intent and remembers that it paused. On regaining
 * focus it sends play, but only if it was the one that paused. isPhonePause is the state shared
 * between the two branches.
 */
package com.renrelio.aurazero.bluetooth;

import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.musicplayer.MusicService;

public class AudioListener implements AudioManager.OnAudioFocusChangeListener {
	private static AudioListener INSTANCE;
	/**
	 * True only between a pause sent by this listener and the next focus gain.
	 */
	private boolean isPhonePause = false ;

	private AudioListener() {
	}

	public static AudioListener getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AudioListener();
		}
		return INSTANCE;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("Tag", "焦点改变 -------focusChange :>> " + focusChange);
		// Only a transient loss while playing pauses; other loss kinds and a transient loss while
		// not playing change nothing.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && MusicService.mState == MusicService.State.Playing) {
			Intent intent = new Intent(MusicService.ACTION_PAUSE);
			AuroZeroApplication.getInstance().startService(intent);
			isPhonePause = true;
		}

		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			Log.i("Tag", "焦点改变 -------ACTION_PLAY:>> " + isPhonePause);
			if (isPhonePause) {
				Intent intent = new Intent(MusicService.ACTION_PLAY);
				AuroZeroApplication.getInstance().startService(intent);
				// The flag is cleared so that a later focus gain after a user pause does not
				// restart playback.
				isPhonePause = false;
			}

		}
	}

}

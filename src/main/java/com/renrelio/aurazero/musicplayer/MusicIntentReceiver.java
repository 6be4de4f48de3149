/*
 * Turns headphone unplugging and hardware media-button presses into service start requests whose
 * action strings MusicService's onStartCommand dispatches on. Noisy-audio events pause playback,
 * and each handled media key maps to one play, pause, toggle, stop, skip or rewind action.
 */
package com.renrelio.aurazero.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.renrelio.aurazero.util.Logg;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
    	Logg.i("Tagg","MusicIntentReceiver=="+intent.getAction());
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
        	// The system sends this when audio output is about to switch to the speaker, such as
        	// when headphones are unplugged, so playback pauses instead of becoming loud.
        	ctx.startService(new Intent(MusicService.ACTION_PAUSE));
            
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
                                                         Intent.EXTRA_KEY_EVENT);
            // A single press delivers both a down and an up event, so acting only on ACTION_DOWN
            // runs each command once per press.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Key codes other than the six below fall through and are ignored.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                	ctx.startService(new Intent(MusicService.ACTION_TOGGLE_PLAYBACK));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                	ctx.startService(new Intent(MusicService.ACTION_PLAY));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                	ctx.startService(new Intent(MusicService.ACTION_PAUSE));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                	ctx.startService(new Intent(MusicService.ACTION_STOP));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                	ctx.startService(new Intent(MusicService.ACTION_SKIP));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                	ctx.startService(new Intent(MusicService.ACTION_REWIND));
                    break;
            }
        }
    }
}

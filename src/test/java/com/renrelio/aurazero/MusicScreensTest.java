/*
 * Robolectric tests of the music player screen, the song list screen, the media button receiver
 * and the audio focus listener. Songs.onThePhone returns the music service with the named songs,
 * and clicks are followed by Songs.deliver and a looper idle so the service acts and the screen
 * catches up before the asserts. The tests check the player's labels, seeking, play mode, volume
 * and teardown; the list's tap-to-play and scan; and that media keys, a noisy audio route and
 * focus changes start the service with the matching action.
 */
package com.renrelio.aurazero;

import static com.renrelio.aurazero.Songs.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelio.aurazero.activity.MusicActivity;
import com.renrelio.aurazero.activity.MusicListActivity;
import com.renrelio.aurazero.activity.StartActivity;
import com.renrelio.aurazero.bluetooth.AudioListener;
import com.renrelio.aurazero.musicplayer.MusicIntentReceiver;
import com.renrelio.aurazero.musicplayer.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {

    private static String text(MusicActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view, lets the service handle what the click sent, then runs the main looper so the
     * screen's labels show the result.
     */
    private static void click(MusicActivity activity, MusicService service, int id) {
        activity.findViewById(id).performClick();
        deliver(service);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerShowsTheSongAndDrivesTheServiceVolumeAndList() throws Exception {
        // Phone.a2dpBox() is called for its effect alone; without it the player shows the
        // Bluetooth settings dialog, as the second test checks.
        Phone.a2dpBox();
        MusicService service = Songs.onThePhone("One", "Two");
        ActivityController<MusicActivity> screen = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity activity = screen.get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        click(activity, service, R.id.play);
        assertEquals(MusicService.State.Playing, service.getState());
        assertEquals(service.getSongname(), text(activity, R.id.tvNormal));
        assertEquals(service.getSinger(), text(activity, R.id.tvSinger));
        // The end label shows the song's full length, one minute here.
        assertEquals("01:00", text(activity, R.id.tvEndPro));

        // dragging the bar to half way seeks to half the song
        SeekBar progress = (SeekBar) activity.findViewById(R.id.progress_seekBar);
        // Called directly with fromUser true, as a user drag would be; 500 lands at half the song,
        // 00:30 of 01:00.
        activity.onProgressChanged(progress, 500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Songs.LENGTH_MS / 2, service.getPosition());
        assertEquals("00:30", text(activity, R.id.tvStartPro));

        click(activity, service, R.id.pause);
        assertEquals(MusicService.State.Paused, service.getState());
        // Pausing leaves the length label unchanged.
        assertEquals("01:00", text(activity, R.id.tvEndPro));
        click(activity, service, R.id.playModel);
        // One click on the play-mode button shows the shuffle icon.
        assertEquals(R.drawable.b_shuffle3x, shadowOf(((ImageView) activity.findViewById(R.id.playModel)).getDrawable()).getCreatedFromResId());
        click(activity, service, R.id.nextPlay);
        click(activity, service, R.id.backPlay);
        // Skipping forward and then back leaves the service playing.
        assertEquals(MusicService.State.Playing, service.getState());

        ((SeekBar) activity.findViewById(R.id.sound_seekBar)).setProgress(5);
        // Moving the volume bar writes straight to the music stream.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.soundAdd).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.soundSubtract).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The minus button and the volume-down key each lower the stream by one: 6, then 5, then
        // 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.findViewById(R.id.playList).performClick();
        assertEquals(MusicListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the list starts its activity and leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // closed while playing, the screen lets go of the service and its progress tick
        screen.destroy();
        // After destroy no service connection stays bound, and mUiHandler holds no pending message
        // whose what is 10, so no tick remains queued.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertFalse(((Handler) ReflectionHelpers.getField(activity, "mUiHandler")).hasMessages(10));
    }

    @Test
    public void withNoA2dpDeviceThePlayerOffersTheBluetoothSettings() throws Exception {
        Songs.onThePhone("One");
        Robolectric.buildActivity(MusicActivity.class).setup();
        // With no A2DP box set up, building the screen shows the dialog that contains textView2.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textView2));
    }

    @Test
    public void listPlaysTheTappedSongAndScanCloses() throws Exception {
        MusicService service = Songs.onThePhone("One", "Two", "Three");
        ActivityController<MusicListActivity> screen = Robolectric.buildActivity(MusicListActivity.class).setup();
        MusicListActivity activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.musiclist);
        // The adapter holds one title per song, in the order given.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Two", list.getAdapter().getItem(1));
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));

        // Tapping row 1 plays Two and moves on to the start screen; destroying the list then
        // leaves no service bound.
        list.performItemClick(null, 1, 1);
        deliver(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Two", service.getSongname());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        MusicListActivity scanning = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        // The scan button shows a wait dialog; the service's prepared callback closes it and
        // finishes the screen.
        scanning.findViewById(R.id.imageView1).performClick();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        service.onMusicRetrieverPrepared();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        assertTrue(scanning.isFinishing());
    }

    @Test
    public void mediaKeysNoiseAndAudioFocusDriveThePlayer() {
        Context app = RuntimeEnvironment.getApplication();
        MusicIntentReceiver receiver = new MusicIntentReceiver();
        // Audio about to become noisy, as when headphones are unplugged, asks the service to
        // pause.
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(MusicService.ACTION_PAUSE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        String[] actions = {MusicService.ACTION_TOGGLE_PLAYBACK, MusicService.ACTION_PLAY, MusicService.ACTION_PAUSE,
                MusicService.ACTION_STOP, MusicService.ACTION_SKIP, MusicService.ACTION_REWIND};
        // Each key goes in as a release and then a press; the next started service must carry the
        // action at the same index.
        for (int i = 0; i < keys.length; i++) {
            receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
            receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            assertEquals(actions[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        }

        AuroZeroApplication.getInstance().prepareMusic();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // prepareMusic must request audio focus with the shared AudioListener as the listener.
        assertEquals(AudioListener.getInstance(), shadowOf(audio).getLastAudioFocusRequest().listener);
        AudioListener.getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Gaining focus before the state is set to playing starts no service.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The static state is set directly, so the listener sees playback running.
        MusicService.mState = MusicService.State.Playing;
        AudioListener.getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss while playing pauses, and the next gain resumes with ACTION_PLAY.
        assertEquals(MusicService.ACTION_PAUSE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        AudioListener.getInstance().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(MusicService.ACTION_PLAY, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}

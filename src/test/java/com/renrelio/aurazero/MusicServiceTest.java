/*
 * Drives MusicService by calling onStartCommand directly on a service that Songs.onThePhone built
 * over a short song list. After each command it checks the state, the current song, the play mode
 * and the broadcasts Robolectric recorded. Every command idles the main looper first, and songEnds
 * moves looper time past a song's end. The static mState is set to Retrieving by hand in the scan
 * test.
 */
package com.renrelio.aurazero;

import static com.renrelio.aurazero.Phone.broadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renrelio.aurazero.musicplayer.MusicService;
import com.renrelio.aurazero.musicplayer.MusicService.PlayMode;
import com.renrelio.aurazero.musicplayer.MusicService.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private MusicService service;

    private void command(String action) {
        command(new Intent(action));
    }

    private void command(Intent intent) {
        // Flags and start id are both 0; the idle runs what the command posted to the main looper,
        // so callers can assert right after.
        service.onStartCommand(intent, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(int index) {
        command(new Intent(MusicService.ACTION_PLAY_LISTINDEX).putExtra(MusicService.INTENT_EXTRA_PLAYLIST_INDEX, index));
    }

    private void songEnds() {
        // LENGTH_MS is 60000, so this idles 61000 ms of looper time, one second past the 60000 ms
        // duration Songs gives ShadowMediaPlayer, enough for the song's end to be reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Songs.LENGTH_MS + 1000));
    }

    @Test
    public void scansPlaysPausesSkipsRewindsCyclesModesAndStops() throws Exception {
        service = Songs.onThePhone("One", "Two", "Three");
        assertTrue(broadcast(MusicService.BROADCAST_FINISH_RETRIEVER));
        assertEquals(3, service.mRetriever.getList().size());

        command(MusicService.ACTION_PLAY);
        assertEquals(State.Playing, service.getState());
        assertEquals("One", service.getSongname()); // the first Play starts at the first song
        play(0);
        assertEquals("One", service.getSongname());
        // Songs names the artist of row i as Artist i+1, so index 0 gives Artist 1.
        assertEquals("Artist 1", service.getSinger());
        command(MusicService.ACTION_PAUSE);
        assertEquals(State.Paused, service.getState());
        command(MusicService.ACTION_TOGGLE_PLAYBACK);
        assertEquals(State.Playing, service.getState());
        assertTrue(broadcast(MusicService.STATE_CHANGE));

        command(MusicService.ACTION_SKIP);
        assertEquals("Two", service.getSongname());
        // The two rewinds go from Two back to One and then wrap to the last song, Three; the skip
        // after them wraps forward to One.
        command(MusicService.ACTION_REWIND);
        command(MusicService.ACTION_REWIND);
        assertEquals("Three", service.getSongname());
        command(MusicService.ACTION_SKIP);
        assertEquals("One", service.getSongname());

        // Each ACTION_SHUFFLE press moves to the next mode; from PlayAll, four presses pass the
        // other three and return to PlayAll.
        PlayMode[] cycle = {PlayMode.Shuffle, PlayMode.RepeatAll, PlayMode.RepeatOne, PlayMode.PlayAll};
        for (PlayMode mode : cycle) {
            command(MusicService.ACTION_SHUFFLE);
            assertEquals(mode, service.mPlayMode);
        }
        assertTrue(broadcast(MusicService.PLAYMODE_CHANGE));

        songEnds();
        assertEquals("Two", service.getSongname());
        command(MusicService.ACTION_STOP);
        assertEquals(State.Stopped, service.getState());

        // Clears the first scan's broadcast so the wait below can only be met by one from the new
        // query.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        command(MusicService.ACTION_QUERY_MUSIC);
        // Phone.until idles and polls every 10 ms for up to ten seconds, so the broadcast may come
        // later.
        Phone.until(() -> broadcast(MusicService.BROADCAST_FINISH_RETRIEVER));
    }

    @Test
    public void theEndOfASongFollowsThePlayMode() throws Exception {
        service = Songs.onThePhone("One", "Two", "Three");
        // Index 2 is Three, the last of the three songs.
        play(2);
        songEnds(); // PlayAll stops after the last song
        assertEquals(State.Stopped, service.getState());

        service.setPlayMode(PlayMode.RepeatAll);
        play(2);
        // RepeatAll wraps from the last song to index 0.
        songEnds();
        assertEquals("One", service.getSongname());

        service.setPlayMode(PlayMode.RepeatOne);
        songEnds();
        assertEquals("One", service.getSongname());
        assertEquals(State.Playing, service.getState());

        play(3); // no such song
        assertEquals(State.Stopped, service.getState());
    }

    @Test
    public void aPlayOrAListedSongAskedDuringTheScanStartsWhenItIsDoneUnlessAPauseFollows() throws Exception {
        service = Songs.onThePhone("One", "Two");
        MusicService.mState = State.Retrieving; // as before a fresh service's scan reports
        command(MusicService.ACTION_PLAY);
        command(MusicService.ACTION_PAUSE);
        assertEquals(State.Retrieving, service.getState());
        command(MusicService.ACTION_QUERY_MUSIC);
        // The pause cancelled the waiting play, so the scan ends Stopped instead of Playing.
        Phone.until(() -> service.getState() == State.Stopped);

        MusicService.mState = State.Retrieving;
        command(MusicService.ACTION_PLAY);
        command(MusicService.ACTION_QUERY_MUSIC);
        // Without a pause the play waiting for the scan starts once it is done, at the first song.
        Phone.until(() -> service.getState() == State.Playing);
        assertEquals("One", service.getSongname());

        // a song picked from the list during the scan is the one that starts
        command(MusicService.ACTION_STOP);
        MusicService.mState = State.Retrieving;
        play(0); // not the play mode's next song, which is "Two"
        command(MusicService.ACTION_QUERY_MUSIC);
        Phone.until(() -> service.getState() == State.Playing);
        assertEquals("One", service.getSongname());
    }

    @Test
    public void exitStopsThePlayerAndTheService() throws Exception {
        service = Songs.onThePhone("One");
        command(MusicService.ACTION_PLAY);
        command(MusicService.ACTION_EXIT);
        assertEquals(State.Stopped, service.getState());
        // isStoppedBySelf is true only after the service called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

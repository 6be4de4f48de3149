/*
 * Runs music playback in the background with one MediaPlayer, driven by action-string intents
 * through onStartCommand and by direct calls from clients bound through LocalBinder. Creation and
 * ACTION_QUERY_MUSIC start an asynchronous scan into MusicRetriever. While the state is
 * Retrieving, play requests are remembered and replayed by onMusicRetrieverPrepared. Song choice
 * goes through getNextIndex, which combines playIndex with the play mode. playNextSong sets the
 * data source and calls prepareAsync, onPrepared starts playback, and onCompletion picks the
 * following song. Every state change goes through setState, which broadcasts STATE_CHANGE. mState
 * is static, so it is shared across service instances.
 */
package com.renrelio.aurazero.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.util.Logg;

import java.io.IOException;

public class MusicService extends Service implements OnCompletionListener,
		OnPreparedListener, OnErrorListener,
		PrepareMusicRetrieverTask.MusicRetrieverPreparedListener {
	public static final String ACTION_PLAY_STATE_CHANGE = "aurazero.musicplayer.action.PLAY_STATE_CHANGE";
	public static final String ACTION_QUERY_MUSIC = "action.com.aurazero.btseight.music.QUREY_MUSIC";

	/**
	 * Actions that onStartCommand dispatches on; callers set them as the Intent action string.
	 */
	public static final String ACTION_TOGGLE_PLAYBACK = "aurazero.musicplayer.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY = "aurazero.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE = "aurazero.musicplayer.action.PAUSE";
	public static final String ACTION_STOP = "aurazero.musicplayer.action.STOP";
	public static final String ACTION_SKIP = "aurazero.musicplayer.action.SKIP";
	public static final String ACTION_REWIND = "aurazero.musicplayer.action.REWIND";
	public static final String ACTION_URL = "aurazero.musicplayer.action.URL";
	public static final String ACTION_PLAY_LISTINDEX = "aurazero.musicplayer.action.LISTINDEX";
	public static final String INTENT_EXTRA_PLAYLIST_INDEX = "INTENTEXTRA_PLAYLISTINDEX";
	public static final String INTENT_EXTRA_PLAYMODE = "INTENTEXTRA_PLAYMODE";
	public static final String ACTION_SHUFFLE = "aurazero.musicplayer.action.SHUFFLE";

	/**
	 * Broadcast actions carry no extras, so listeners read details back through getState,
	 * getSongname and the other getters.
	 */
	public static final String STATE_CHANGE = "aurazero.musicplayer.statechange";
	public static final String PLAYMODE_CHANGE = "aurazero.musicplayer.playmodechange";

	public static enum State {
		Retrieving, Stopped, Preparing, Playing, Paused
	};

	/**
	 * actionShuffle cycles through these in declaration order and wraps back to PlayAll.
	 */
	public static enum PlayMode {
		PlayAll, Shuffle, RepeatAll, RepeatOne
	};

	static final String TAG = "FuMusicPlayer";

	public static final String ACTION_EXIT = "aurazero.musicplayer.action.EXIT";
	private BroadcastReceiver receiver;

	/**
	 * When false, playNextSong skips broadcasting Stopped and Preparing, so a skip or rewind keeps
	 * the Playing or Paused state until onPrepared. playNextSong sets it back to true once a data
	 * source is set.
	 */
	boolean playAndBackButtonChange = true;

	/**
	 * Null until the first song is played, and null again after relaxResources(true) releases it.
	 */
	MediaPlayer mPlayer = null;
	public MusicRetriever mRetriever;
	public PlayMode mPlayMode = PlayMode.PlayAll;
	public static final String BROADCAST_FINISH_RETRIEVER = "brocadcast.aurazero.finish.RETRIEVER";

	/**
	 * Set by Play or list requests made during Retrieving and cleared by a Pause during
	 * Retrieving.
	 */
	boolean mStartPlayingAfterRetrieve = false;
	// The list index asked for during the scan, or -1 for the play mode's next song.
	int mIndexToPlayAfterRetrieve = -1;

	Uri mWhatToPlayAfterRetrieve = null;

	private Handler mHandler;
	String mSongTitle = "";

	NotificationManager mNotificationManager;
	final int NOTIFICATION_ID = 1;

	/**
	 * Position of the current song in mRetriever's list, or -1 when none; only getNextIndex writes
	 * it.
	 */
	private int playIndex = -1;
	public String singer = "";
	public String songname = "";
	/**
	 * Static, so a new service instance starts with whatever state a previous one left behind.
	 */
	public static State mState = State.Retrieving;

	/**
	 * Lets bound clients call the public getters and seek methods on this same instance.
	 */
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	// ****************************************************************//
	// Notification
	Notification mNotification = null;

	// ****************************************************************//
	// MediaPlayer

	void createMediaPlayerIfNeeded() {
		// A new player gets a partial wake lock so playback keeps the CPU running with the screen
		// off, and it routes its callbacks to this service. An existing player is reset to idle so
		// that a new data source can be set.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();

			mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnErrorListener(this);
		} else {
			mPlayer.reset();
		}
	}

	@Override
	public void onCreate() {
		mHandler = new Handler();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The scan starts at creation, so early Play requests arrive in the Retrieving state and
		// are queued.
		queryMusic();
		// This receiver only logs volume changes. It is registered here and unregistered in
		// onDestroy.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"android.media.VOLUME_CHANGED_ACTION")) {
					// A missing extra yields -1, which never matches STREAM_MUSIC.
					int streamType = intent.getIntExtra(
							"android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
					Logg.i(TAG, "volume ");
					if (streamType == AudioManager.STREAM_MUSIC) {
						Logg.i(TAG, "volume stream music");
					}
					Logg.i(TAG, "volume ");
				}
			}
		};
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(receiver, mfilter);

	}

	/**
	 * Each call replaces mRetriever with a fresh one, so ACTION_QUERY_MUSIC rescans from scratch.
	 */
	private void queryMusic() {
		// Create the retriever and start an asynchronous task that will prepare
		// it.
		mRetriever = new MusicRetriever(getContentResolver());
		// With no song loaded, a Play waits for the new list. A new service has no player yet,
		// whatever state the static field keeps from an earlier one.
		if (mPlayer == null || mState == State.Stopped)
			mState = State.Retrieving;
		// This service is passed as the listener, and its onMusicRetrieverPrepared receives the
		// end of the scan.
		new PrepareMusicRetrieverTask(mRetriever, this).execute();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// ****************************************************************//
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String action = intent.getAction();
		if (action.equals(ACTION_TOGGLE_PLAYBACK))
			processTogglePlaybackRequest();
		else if (action.equals(ACTION_PLAY))
			processPlayRequest();

		else if (action.equals(ACTION_PAUSE))
			processPauseRequest();
		else if (action.equals(ACTION_SKIP))
			processSkipRequest();
		else if (action.equals(ACTION_STOP))
			processStopRequest(true);
		else if (action.equals(ACTION_REWIND))
			processRewindRequest();
		else if (action.equals(ACTION_URL))
			// URL requests are accepted but ignored
			;
		else if (action.equals(ACTION_PLAY_LISTINDEX)) {
			// A missing extra gives -1, which then means the next song for the current play mode.
			processPlayListRequest(intent.getIntExtra(
					INTENT_EXTRA_PLAYLIST_INDEX, -1));
		} else if (action.equals(ACTION_SHUFFLE)) {
			actionShuffle();
		} else if (action.equals(ACTION_EXIT)) {
			Logg.i(TAG, "stopSelf");
			// Releases the player before the service stops itself.
			processStopRequest(true);
		} else if (action.equals(ACTION_QUERY_MUSIC)) {
			queryMusic();
		}

		return START_NOT_STICKY; // Means we started the service, but don't want
									// it to restart in case it's killed.
	}

	// ****************************************************************//
	void actionShuffle() {
		// Order: PlayAll to Shuffle to RepeatAll to RepeatOne, then back to PlayAll.
		PlayMode mode;
		if (mPlayMode == PlayMode.PlayAll)
			mode = PlayMode.Shuffle;
		else if (mPlayMode == PlayMode.Shuffle)
			mode = PlayMode.RepeatAll;
		else if (mPlayMode == PlayMode.RepeatAll)
			mode = PlayMode.RepeatOne;
		else if (mPlayMode == PlayMode.RepeatOne)
			mode = PlayMode.PlayAll;
		else
			mode = PlayMode.PlayAll;
		setPlayMode(mode);
		broadcastEvent(PLAYMODE_CHANGE);
	}

	// ****************************************************************//
	// Process methods

	void processTogglePlaybackRequest() {
		Logg.i(TAG, "processTogglePlaybackRequest");
		// Preparing and Retrieving take the pause path. For Retrieving, that cancels any queued
		// play. For Preparing, nothing changes.
		if (mState == State.Paused || mState == State.Stopped) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

	void processPlayListRequest(int pPlayIndex) {
		Logg.i(TAG, "processPlayListRequest:" + pPlayIndex);
		if (mState == State.Retrieving) {
			// Still retrieving media: set the flag and keep the index for later
			mWhatToPlayAfterRetrieve = null;
			mStartPlayingAfterRetrieve = true;
			mIndexToPlayAfterRetrieve = pPlayIndex;
		} else {
			// An in-range index is played as given. Any other index except -1 makes getNextIndex
			// return -1.
			playNextSong(null, getNextIndex(pPlayIndex, false, false));
		}
	}

	void processRewindRequest() {

		// Keeps the state from dropping to Stopped and Preparing while the adjacent song loads.
		playAndBackButtonChange = false;
		// With no song loaded (Stopped, Preparing or Retrieving), skip and rewind do nothing.
		if (mState == State.Playing || mState == State.Paused) {
			playNextSong(null, getNextIndex(-1, true, false));
		}
	}

	void processSkipRequest() {
		playAndBackButtonChange = false;
		if (mState == State.Playing || mState == State.Paused) {

			playNextSong(null, getNextIndex(-1, false, true));
		}
	}

	void processPauseRequest() {
		Logg.i("Tag", "Pause=================");
		// A Pause during the scan only cancels a queued play.
		if (mState == State.Retrieving) {
			// Still retrieving media: clear the flag to start playing after
			// retrieval
			mStartPlayingAfterRetrieve = false;
			return;
		}

		// Pause acts only from Playing. Paused, Stopped and Preparing are left unchanged.
		if (mState == State.Playing) {
			// Pause media player and cancel the 'foreground service' state.
			setState(State.Paused);
			mPlayer.pause();
			relaxResources(false); // while paused, we always retain the
									// MediaPlayer
		}
	}

	void processPlayRequest() {
		Logg.i("Tag", "Play=================");
		// Index -1 makes the song after the scan follow the play mode, as a Play from Stopped
		// does.
		if (mState == State.Retrieving) {
			mWhatToPlayAfterRetrieve = null;
			mStartPlayingAfterRetrieve = true;
			mIndexToPlayAfterRetrieve = -1;
			return;
		}

		if (mState == State.Stopped) {
			// If we are stopped, pick the song for the current play mode and
			// start it
			playNextSong(null, getNextIndex(-1, false, false));
		} else if (mState == State.Paused) {
			// Resuming from Paused reuses the prepared player without preparing it again. Setting
			// the state first broadcasts Playing.
			setState(State.Playing);
			configAndStartMediaPlayer();
		}
	}

	void configAndStartMediaPlayer() {
		Logg.i(TAG, "configAndStartMediaPlayer");
		AuroZeroApplication.getInstance().prepareMusic();
		// The guard keeps start from being repeated on a player that is already running.
		if (!mPlayer.isPlaying())
			mPlayer.start();
	}

	/**
	 * A non-null manualUrl plays that path directly. Otherwise the song at pPlayIndex in
	 * mRetriever's list is played. Either way, playback begins later in onPrepared.
	 */
	void playNextSong(String manualUrl, int pPlayIndex) {

		if (playAndBackButtonChange) {
			setState(State.Stopped);
		}

		relaxResources(false); // release everything except MediaPlayer

		try {
			MusicRetriever.Item playingItem = null;

			if (manualUrl != null) {
				// set the source of the media player to a manual URL or path
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(manualUrl);
				// A manual URL item has a null title, so mSongTitle becomes null and singer and
				// songname keep the previous song's values.
				playingItem = new MusicRetriever.Item(0, null, manualUrl, null,
						0);
			} else {
				playingItem = mRetriever.getIndexItem(pPlayIndex);
				// Covers an empty list or an index of -1, for example PlayAll running past the
				// last song.
				if (playingItem == null) {
					Toast.makeText(
							this,
							"No available music to play. Place some music on your external storage "
									+ "device (e.g. your SD card) and try again.",
							Toast.LENGTH_LONG).show();
					processStopRequest(true); // stop everything!
					return;
				}
				songname = playingItem.getTitle();
				singer = playingItem.getArtist();
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(),
						playingItem.getURI());
			}
			mSongTitle = playingItem.getTitle();

			if (playAndBackButtonChange) {
				setState(State.Preparing);
			}

			playAndBackButtonChange = true;

			// prepareAsync returns immediately; onPrepared then sets Playing and starts the
			// player.
			mPlayer.prepareAsync();

		} catch (IOException ex) {
			Logg.e("MusicService",
					"IOException playing next song: " + ex.getMessage(), null);
			ex.printStackTrace();
		}
	}

	/**
	 * With force true, the state is ignored and the player is always released. Every shown caller
	 * passes true.
	 */
	void processStopRequest(boolean force) {

		if (mState == State.Playing || mState == State.Paused || force) {
			setState(State.Stopped);

			// let go of all resources...
			relaxResources(true);
			// Stopping the service ends it, and a later start intent creates a new instance that
			// rescans.
			stopSelf();

		}
	}

	// ****************************************************************//
	// OnCompletionListener, OnPreparedListener, OnErrorListener

	@Override
	public void onCompletion(MediaPlayer arg0) {

		// Example with 5 songs and playIndex 4: PlayAll yields -1 and stops, RepeatAll wraps to 0,
		// and RepeatOne replays 4.
		playNextSong(null, getNextIndex(-1, false, false));
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Returning false makes MediaPlayer call onCompletion afterwards, so an error moves on to
		// the next song.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {

		setState(State.Playing);
		configAndStartMediaPlayer();
	}

	void setUpAsForeground(String text) {
		Logg.e(TAG, "setUpAsForeground_-->");
	}

	// Returns -1 (and stores it) when no song is to be played
	private int getNextIndex(int pPlayIndex, boolean isPrev, boolean isNext) {
		try {
			int nextIndex = -1;
			// If anything in this block throws, playIndex keeps its old value and is returned.
			int maxSongs = mRetriever.getList().size();

			if (maxSongs > 0) {
				if (pPlayIndex == -1) {
					if (isPrev) {
						if (mPlayMode == PlayMode.PlayAll) {
							if (playIndex - 1 >= 0)
								nextIndex = playIndex - 1;
							else
								nextIndex = maxSongs - 1;
						} else {
							if (playIndex - 1 >= 0)
								nextIndex = playIndex - 1;
							else
								nextIndex = maxSongs - 1;
						}
					} else if (isNext) {
						if (mPlayMode == PlayMode.PlayAll) {
							if (playIndex + 1 < maxSongs)
								nextIndex = playIndex + 1;
							else
								nextIndex = 0;
						} else if (mPlayMode == PlayMode.Shuffle) {

							// The random pick can land on the song already playing.
							nextIndex = mRetriever.mRandom.nextInt(maxSongs);
						} else {
							if (playIndex + 1 < maxSongs)
								nextIndex = playIndex + 1;
							else
								nextIndex = 0;
						}

					} else {
						if (mPlayMode == PlayMode.RepeatOne) {
							if (playIndex == -1)
								nextIndex = 0;
							else
								nextIndex = playIndex;
						} else if (mPlayMode == PlayMode.RepeatAll) {
							if (playIndex + 1 < maxSongs)
								nextIndex = playIndex + 1;
							else
								nextIndex = 0;
						} else if (mPlayMode == PlayMode.Shuffle) {
							nextIndex = mRetriever.mRandom.nextInt(maxSongs);
						} else {
							if (playIndex + 1 < maxSongs)
								nextIndex = playIndex + 1;
						}

					}
				} else if (pPlayIndex >= 0 && pPlayIndex < maxSongs) {
					nextIndex = pPlayIndex;
				}
			}
			// -1 is stored as well, so a later next starts at 0, and a later previous computes -2
			// and wraps to the last song.
			playIndex = nextIndex;
		} catch (Exception exce) {
			exce.printStackTrace();
		}
		Logg.i(TAG, "playindex:" + playIndex);
		return playIndex;
	}

	void relaxResources(boolean releaseMediaPlayer) {
		// stop being a foreground service
		stopForeground(true);

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			// The player is reset before release and then dropped, so createMediaPlayerIfNeeded
			// builds a new one next time.
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onMusicRetrieverPrepared() {

		// A finished scan leaves Playing untouched and turns every other state, Paused included,
		// into Stopped. That makes a queued request take the playing branch below.
		if (mState != State.Playing)
			setState(State.Stopped);
		sendBroadcast(new Intent(BROADCAST_FINISH_RETRIEVER));
		// A Play, or a list index, asked for during the scan starts now; index -1 plays as Play
		// does from Stopped.
		if (mStartPlayingAfterRetrieve) {
			mStartPlayingAfterRetrieve = false;
			processPlayListRequest(mIndexToPlayAfterRetrieve);
		}
	}

	public void setPosition(int progress) {
		if (mPlayer != null && mPlayer.isPlaying()) {

			// progress is in thousandths of the duration; 250 of a 200000 ms song seeks to 50000
			// ms. The long cast keeps durations over about 35 minutes from overflowing int when
			// multiplied by 1000.
			long newposition = ((long) mPlayer.getDuration() * progress) / 1000;
			mPlayer.seekTo((int) newposition);
		}
	}

	// 用于学习模式
	public void seekToStudy(int progress) {
		// Unlike setPosition, progress here is an absolute position in milliseconds.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.seekTo(progress);
		}
	}

	public int getPosition() {
		// Returns 0 while paused, since isPlaying is then false.
		if (mPlayer != null && mPlayer.isPlaying())
			return mPlayer.getCurrentPosition();
		else
			return 0;
	}

	public void setPlayMode(PlayMode playMode) {
		this.mPlayMode = playMode;

	}

	public int getDuration() {
		// Unlike getPosition, this also reports the duration while paused.
		if (mPlayer != null && (mPlayer.isPlaying() || mState == State.Paused))
			return mPlayer.getDuration();
		else
			return 0;
	}

	public String getSinger() {
		return singer;
	}

	public String getSongname() {
		return songname;
	}

	public State getState() {
		return mState;
	}

	void setState(State state) {

		// Playing is broadcast even when unchanged, so onPrepared after a skip still notifies
		// listeners. Other states are broadcast only on an actual change.
		if (state != mState || state == State.Playing) {
			mState = state;
			// 通知广播播放状态的改变
			broadcastEvent(STATE_CHANGE);

		}
	}

	private void broadcastEvent(String state) {
		Intent i = new Intent(state);
		sendBroadcast(i);
	}

}

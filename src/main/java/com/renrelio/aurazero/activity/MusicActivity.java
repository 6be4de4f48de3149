/*
 * Runs the playback screen for a bound MusicService. Buttons send action intents to the service
 * through startService, and the screen reads state back from the bound instance. The service's
 * STATE_CHANGE and PLAYMODE_CHANGE broadcasts become messages on mUiHandler, and handleMessage
 * then redraws the play and pause buttons, the track text, the duration and the mode icon. Once
 * the service connects, loadRefresh draws everything, and updateElapsedTime keeps rescheduling
 * itself about once a second while the service reports Playing. Progress uses a 0..1000 scale
 * against mDuration in milliseconds, and a second seek bar tracks the STREAM_MUSIC volume.
 */
package com.renrelio.aurazero.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelio.aurazero.R;
import com.renrelio.aurazero.ZeroActivity;
import com.renrelio.aurazero.bluetooth.A2dpService;
import com.renrelio.aurazero.musicplayer.MusicIntentReceiver;
import com.renrelio.aurazero.musicplayer.MusicService;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.util.MyDialog;

public class MusicActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Handler.Callback {

    private static final String TAG = "MusicsActivity";
    /**
     * Message codes handled by handleMessage; all of them run on the main thread through
     * mUiHandler.
     */
    private static final int MSG_UPDATE_PROGRESS = 10;
    private static final int MSG_STATE_CHANGE = 11;
    private static final int MSG_PLAYMODE_CHANGE = 12;


    /**
     * Indexed by musicService.mPlayMode.ordinal() in refreshPlayMode, so its order must match that
     * enum's constant order; index 0 is also shown while unbound.
     */
    public static final int[] SHUFFLE_ICONS = {
            R.drawable.b_repeat_az3x,
            R.drawable.b_shuffle3x,
            R.drawable.b_repeat_all3x,
            R.drawable.b_repeat_one3x};

    TextView mElapsedView;
    TextView mDurationView;
    /**
     * Track length in milliseconds as passed to setDuration; 0 means none, and updateElapsedTime
     * then sets progress 0 instead of dividing by it.
     */
    private long mDuration;
    /**
     * One buffer is reused by every DateUtils.formatElapsedTime call, which is only safe because
     * all of them run on the main thread.
     */
    private final StringBuilder mTimeBuilder = new StringBuilder();

    private boolean mPaused;
    /**
     * True while the user drags the progress bar, so timed updates don't move the thumb under the
     * finger.
     */
    private boolean mSeekBarTracking;

    TextView tvSinger, tvSong;



    ImageView mPauseButton;
    ImageView mPlayButton;
    ImageView backPlay;
    ImageView nextPlay;
    ImageView playModel;
    ImageView playList;
    ImageView soundAdd;
    ImageView soundSubtract;
    SeekBar soundSeekBar;
    SeekBar progressSeekBar;
    ImageView imagelist;
    public int studyStartProgress;
    public int studyStopProgress;
    public int studyStatus;
    public AudioManager audiomanage;
    private int maxVolume, currentVolume;



    TextView tvReturn;


    private MusicService musicService = null;
    /**
     * Created on the main thread, so every message, including the delayed progress tick, is
     * handled there by this activity's handleMessage.
     */
    final Handler mUiHandler = new Handler(this);
    private BroadcastReceiver mReceiver = null;
    private ServiceConnection mMusicServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only works when the service runs in this process and returns its
            // LocalBinder from onBind.
            musicService = ((MusicService.LocalBinder) service).getService();
            // State can be read only from this point, so the first full redraw and the
            // elapsed-time tick start here.
            loadRefresh();
        }

        public void onServiceDisconnected(ComponentName className) {
            // After this the refresh methods fall back to their unbound display, while button
            // clicks still reach the service through startService.
            musicService = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music);
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ComponentName musicRemoteName = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName());
        // Sends hardware media-button presses to MusicIntentReceiver rather than to this activity.
        mAudioManager.registerMediaButtonEventReceiver(musicRemoteName);
        // initView has to run before setListen, which attaches listeners to the views it looks up.
        initView();
        setListen();

        // Bound through the application context, so the binding belongs to the application rather
        // than to this activity; onDestroy unbinds it.
        getApplicationContext().bindService(new Intent(this, MusicService.class),
                mMusicServiceConnection, BIND_AUTO_CREATE);


        // Broadcasts are turned into handler messages, so every redraw goes through handleMessage.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive " + intent.getAction());

                String action = intent.getAction();
                if (MusicService.STATE_CHANGE.equals(action)) {
                    mUiHandler.sendEmptyMessage(MSG_STATE_CHANGE);
                } else if (MusicService.PLAYMODE_CHANGE.equals(action)) {
                    mUiHandler.sendEmptyMessage(MSG_PLAYMODE_CHANGE);
                }

            }
        };
        IntentFilter iFilter = new IntentFilter(MusicService.STATE_CHANGE);
        iFilter.addAction(MusicService.PLAYMODE_CHANGE);
        // Registered here and released in onDestroy, so it stays live while the activity is
        // stopped.
        registerReceiver(mReceiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // The binding and the pending tick end with this screen.
        getApplicationContext().unbindService(mMusicServiceConnection);
        mUiHandler.removeCallbacksAndMessages(null);
        this.finish();
    }

    private void setListen() {
        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        backPlay.setOnClickListener(this);
        nextPlay.setOnClickListener(this);
        playModel.setOnClickListener(this);
        playList.setOnClickListener(this);
        imagelist.setOnClickListener(this);
        soundAdd.setOnClickListener(this);
        soundSubtract.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);

        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for the setProgress calls in onClick and onKeyDown,
                // so those paths change the volume here. Reading the volume back and setting it
                // again makes the bar show the level the system actually took.
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(currentVolume);
            }
        });


        // Return goes back to ZeroActivity and closes this screen, the same as the Back key.
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MusicActivity.this, ZeroActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initView() {
        mElapsedView = (TextView) findViewById(R.id.tvStartPro);
        mDurationView = (TextView) findViewById(R.id.tvEndPro);
        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        tvSinger = (TextView) findViewById(R.id.tvSinger);
        tvSong = (TextView) findViewById(R.id.tvNormal);
        mPauseButton = (ImageView) findViewById(R.id.pause);
        mPlayButton = (ImageView) findViewById(R.id.play);
        backPlay = (ImageView) findViewById(R.id.backPlay);
        nextPlay = (ImageView) findViewById(R.id.nextPlay);
        playModel = (ImageView) findViewById(R.id.playModel);
        playList = (ImageView) findViewById(R.id.playList);
        soundAdd = (ImageView) findViewById(R.id.soundAdd);
        soundSubtract = (ImageView) findViewById(R.id.soundSubtract);
        soundSeekBar = (SeekBar) findViewById(R.id.sound_seekBar);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_seekBar);
        // A bar value p stands for p * mDuration / 1000 ms; for example, 500 on a 240000 ms track
        // is 120000 ms.
        progressSeekBar.setMax(1000);
        imagelist = (ImageView) findViewById(R.id.image_list);
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume bar runs from 0 to the stream maximum, so a bar value is a volume index.
        soundSeekBar.setMax(maxVolume);
        currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundSeekBar.setProgress(currentVolume);

        tvReturn = (TextView) findViewById(R.id.tvReturn);
    }


    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        mSeekBarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        mSeekBarTracking = false;
    }

    @Override
    public boolean handleMessage(Message message) {
        Log.d(TAG, "handlerMessage:" + message.what);
        switch (message.what) {
            case MSG_UPDATE_PROGRESS:
                updateElapsedTime();
                break;
            case MSG_STATE_CHANGE:
                // The state is refreshed first because it sets mDuration, which updateElapsedTime
                // then uses.
                refreshStateChange();
                updateElapsedTime();
                break;
            case MSG_PLAYMODE_CHANGE:
                refreshPlayMode();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (fromuser) {
            // For example, a bar value of 500 with mDuration 240000 gives 500 * 240000 / 1000000 =
            // 120 s, shown as 2:00. setPosition receives the raw 0..1000 bar value, not
            // milliseconds.
            mElapsedView.setText(DateUtils.formatElapsedTime(mTimeBuilder, progress * mDuration / 1000000));
            if (musicService != null) {
                musicService.setPosition(progress);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.soundAdd:
                audiomanage.adjustVolume(AudioManager.ADJUST_RAISE, 0);
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
                // Reading the volume back keeps currentVolume and the bar on the level the system
                // settled on, including at 0 or the maximum.
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(currentVolume);
                break;
            case R.id.soundSubtract:
                audiomanage.adjustVolume(AudioManager.ADJUST_LOWER, 0);
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
                currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(currentVolume);
                break;
            case R.id.playModel: {
                // The service reports the new mode with a PLAYMODE_CHANGE broadcast, and that
                // broadcast redraws the icon.
                Intent intent = new Intent(MusicService.ACTION_SHUFFLE);
                startService(intent);
            }
            break;
            case R.id.backPlay: {
                Intent intent = new Intent(MusicService.ACTION_REWIND);
                startService(intent);
            }
            break;
            case R.id.play: {
                Logg.i("Tagg", "startService");
                Intent intent = new Intent(MusicService.ACTION_PLAY);
                startService(intent);
            }
            break;
            // The play and pause buttons are swapped when STATE_CHANGE arrives, not here.
            case R.id.pause: {
                Intent intent = new Intent(MusicService.ACTION_PAUSE);
                startService(intent);
            }
            break;
            case R.id.nextPlay: {
                Intent intent = new Intent(MusicService.ACTION_SKIP);
                startService(intent);
            }
            break;
            case R.id.playList: {
                Intent intent = new Intent(this, MusicListActivity.class);
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    private void setDuration(long duration) {
        Log.d(TAG, "duration:" + duration);
        mDuration = duration;
        // The duration is converted from milliseconds to seconds; for example, 185000 gives 185,
        // shown as 3:05.
        mDurationView.setText(DateUtils.formatElapsedTime(mTimeBuilder, duration / 1000));
    }


    /**
     * Clears the three study fields unless studyStatus is already 0.
     */
    public void resetStudy() {
        if (studyStatus != 0) {
            studyStartProgress = 0;
            studyStopProgress = 0;
            studyStatus = 0;
        }
    }



    private void updateElapsedTime() {
        // The paused check reads the static MusicService.mState. Returning here also ends the
        // one-second chain until the next state change restarts it.
        if (musicService == null ||
                MusicService.State.Paused == MusicService.mState) {
            return;
        }

        long elapsedTime = musicService.getPosition();
        if (!mSeekBarTracking) {
            long duration = mDuration;
            // For example, elapsed 60000 ms of 240000 ms gives a bar value of 250.
            progressSeekBar.setProgress(duration == 0 ? 0 : (int) (1000 * elapsedTime / duration));
        }
        mElapsedView.setText(DateUtils.formatElapsedTime(mTimeBuilder, elapsedTime / 1000));

        // Schedule the next update just after the next whole second
        if (!mPaused && MusicService.mState == MusicService.State.Playing) {
            // For example, elapsed 12345 ms: 12345 % 1000 = 345, so the delay is 705 ms and the
            // next tick lands at about 13050 ms, just after the next second.
            long delay = 1050 - (elapsedTime % 1000);
            // Clears any pending tick so that a state-change call doesn't start a second chain
            // beside the running one.
            mUiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
        }
    }

    private void refreshStateChange() {
        Log.d(TAG, "refreshStateChange");
        if (musicService != null) {
            // Song and singer text change only while playing; in other states the last text stays.
            if (musicService.getState() == MusicService.State.Playing) {
                mPlayButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
                tvSong.setText(musicService.songname);
                tvSinger.setText(musicService.singer);
            } else {
                mPauseButton.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
            }
            // A length is shown only while playing or paused; any other state sets mDuration to 0
            // and keeps progress at 0.
            setDuration(musicService.getState() == MusicService.State.Playing
                    || musicService.getState() == MusicService.State.Paused
                    ? musicService.getDuration() : 0);
        } else {
            // While unbound, the track text is cleared and the play button is shown.
            tvSong.setText(null);
            tvSinger.setText(null);
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
        }
    }

    private void refreshPlayMode() {
        Log.d(TAG, "refreshPlayMode");
        if (musicService != null) {
            playModel.setImageResource(SHUFFLE_ICONS[musicService.mPlayMode.ordinal()]);
        } else {
            playModel.setImageResource(SHUFFLE_ICONS[0]);
        }

    }

    /**
     * The order matters: refreshStateChange sets mDuration before updateElapsedTime computes
     * progress from it.
     */
    public void loadRefresh() {
        refreshPlayMode();
        refreshStateChange();
        updateElapsedTime();
    }


    @Override
    protected void onResume() {
        // The volume may have changed while the screen was hidden, so the bar is synced on every
        // resume.
        soundSeekBar.setProgress(audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC));
        super.onResume();
        // A dialog is shown on each resume while A2dpService reports no connected A2DP device.
        BluetoothDevice device = A2dpService.getInstance().getSysA2dpConnected();
        if (null == device) {
            MyDialog dialog = new MyDialog(this, getResources().getString(R.string.pop_a2dp_not_connect));
            dialog.show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent i = new Intent(MusicActivity.this, ZeroActivity.class);
                startActivity(i);
                this.finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                int volume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The volume keys only move the bar, and its listener sets the stream volume; for
                // example, volume 5 becomes bar 4 and then setStreamVolume(4). Returning true
                // consumes the key.
                soundSeekBar.setProgress(volume - 1);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundSeekBar.setProgress(volume + 1);
                break;
            default:
                // Any other key gets the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}

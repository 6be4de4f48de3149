/*
 * Holds app-wide state in an Application whose constructor stores itself in a static field, so
 * getInstance returns it anywhere in the process once the platform has built it. onCreate then
 * creates the transfer and cache maps, installs CrashHandler and creates the A2dpService
 * singleton. The remembered light colour, mode and yellow level and the first-connect flag live as
 * plain fields with defaults. It can also restart the app from its launch intent, and prepareMusic
 * takes media buttons and audio focus for playback.
 */
package com.renrelio.aurazero;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;

import com.renrelio.aurazero.bluetooth.A2dpService;
import com.renrelio.aurazero.bluetooth.AudioListener;
import com.renrelio.aurazero.musicplayer.MusicIntentReceiver;
import com.renrelio.aurazero.util.CrashHandler;

import java.util.HashMap;
import java.util.Map;

public class AuroZeroApplication extends Application {
	private static AuroZeroApplication INSTANCE;
	private Map<String, Object> transferMap;
	private Map<String, Object> cacheMap;
	private int lastColor = Color.RED;
	private int lastMode = 1;
	private boolean isFirstConnect = true;
	private int lastYellowColorLev = 100;

	public void setFirstConnect(boolean isFirstConnect){
		this.isFirstConnect = isFirstConnect;
	}

	public boolean getFirstConnect(){
		return isFirstConnect;
	}

	public void setLastYellowColorLev(int lastYellowColorLev){
		this.lastYellowColorLev = lastYellowColorLev;
	}

	public int getLastYellowColorLev(){
		return lastYellowColorLev;
	}

	public static AuroZeroApplication getInstance() {
		return INSTANCE;
	}

	public AuroZeroApplication() {
		// Set before onCreate runs, so getInstance already returns this object during any later
		// start-up code.
		INSTANCE = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The maps exist only from here on; the map helpers would throw NullPointerException on a
		// null map if called before onCreate.
		this.transferMap = new HashMap<String, Object>();
		this.cacheMap = new HashMap<String, Object>();

		CrashHandler.getInstance().init(getApplicationContext());
		// Called only so that the A2dpService singleton is created at application start.
		A2dpService.getInstance();
	}

	public Map<String, Object> getTransferMap() {
		return transferMap;
	}

	/**
	 * HashMap semantics apply: a second put with the same key replaces the value, and a get for a
	 * missing key returns null.
	 */
	public void putTransferMapElement(String key, Object object) {
		this.transferMap.put(key, object);
	}

	public Object getTransferMapElement(String key) {
		return this.transferMap.get(key);
	}

	public void removeTransferMapElement(String key) {
		this.transferMap.remove(key);
	}

	public Map<String, Object> getCacheMap() {
		return cacheMap;
	}

	public void setLastColor(int lastColor) {
		this.lastColor = lastColor;
	}

	public int getLastColor() {
		return lastColor;
	}

	public void setLastMode(int lastMode) {
		this.lastMode = lastMode;
	}

	public int getLastMode() {
		return lastMode;
	}

	public void restartApplication() {
		// The package's own launch intent, so the restart opens the same screen as the launcher
		// icon.
		final Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		// Started from the application, not an activity, so it needs a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * application 初始化 Music
	 */
	public void prepareMusic() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName name = new ComponentName(getPackageName(),MusicIntentReceiver.class.getName());
		// Routes hardware media-button events to MusicIntentReceiver.
		mAudioManager.registerMediaButtonEventReceiver(name); //拦截系统音乐广播
		// Before taking audio focus, a "pause" command broadcast is sent for music players that
		// listen for this action.
		Intent closeIntent = new Intent();
		closeIntent.setAction("com.android.music.musicservicecommand.pause");
		closeIntent.putExtra("command", "pause");
		sendBroadcast(closeIntent);
		// Asks for lasting focus on the music stream; AudioListener gets the focus changes that
		// follow.
		mAudioManager.requestAudioFocus(AudioListener.getInstance(),
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

}

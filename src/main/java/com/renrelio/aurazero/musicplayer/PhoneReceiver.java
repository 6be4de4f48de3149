/*
 * Resumes music after a phone call by sending a Play intent to MusicService from a call-state
 * listener once the call returns to idle. Two flags gate the resume, and the Play request is
 * delayed by a timer.
 */
package com.renrelio.aurazero.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renrelio.aurazero.AuroZeroApplication;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * Gates the resume; the listener clears it after scheduling Play.
	 */
	private boolean isMyPhone = false;

	private boolean isFirst = false;

	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i("Tag", "CALL_STATE_RINGING");
				System.out.println("响铃:来电号码" + incomingNumber);

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i("Tag", "CALL_STATE_OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// The first idle callback with isMyPhone set only sets isFirst. The next one
				// schedules Play and clears both flags, after which isFirst is set true again
				// below.
				if (isMyPhone) {
					Log.i("Tag", "2222222222");
					if (isFirst) {
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// This uses the application singleton as the Context because the
								// listener has no Context of its own.
								AuroZeroApplication.getInstance().startService(
										new Intent(MusicService.ACTION_PLAY));
							}
						};
						// Play is sent 500 ms later on a new Timer thread.
						new Timer().schedule(task, 500);

						isMyPhone = false;
						isFirst = false;
						Log.i("Tag", "111111111111");
					}
					isFirst = true;
				}
				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}

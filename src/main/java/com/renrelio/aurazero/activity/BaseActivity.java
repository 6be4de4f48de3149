package com.renrelio.aurazero.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.bluetoothnew.BlueStateReceiver;

/**
 * Base of the screens that follow the SPP link: while the activity lives, BlueStateReceiver hears
 * SPPService's state broadcasts.
 */
public class BaseActivity extends Activity {

	private BlueStateReceiver blueStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		blueStateReceiver = new BlueStateReceiver(this);
		registerReceiver(blueStateReceiver, new IntentFilter(SPPService.ACTION_SPPService_BLUETOOTH_STATECHANGE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(blueStateReceiver);
		super.onDestroy();
	}
}

/*
 * Opens one of four screens from the menu layout's buttons: each click picks an activity class by
 * the tapped view's id and starts it with an explicit intent.
 */
package com.renrelio.aurazero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrelio.aurazero.R;

/**
 * The menu that opens the connect, light, music and timer screens.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
	}

	public void onClick(View view) {
		Class<?> screen;
		switch (view.getId()) {
			case R.id.connect:
				screen = ConnectActivity.class;
				break;
			case R.id.light:
				screen = LightColorActivity.class;
				break;
			case R.id.music:
				screen = MusicActivity.class;
				break;
			// Any id other than connect, light and music lands here, so an unmatched view also
			// opens the timer screen.
			default:
				screen = TimeActivity.class;
				break;
		}
		startActivity(new Intent(this, screen));
	}
}

/*
 * Entry screen with a language button, a button that opens StartActivity and a back key that
 * exits. Each click moves the locale one step in the order English, Korean, Chinese, then English
 * again. The click reads LanguageSettings, applies the next locale through updateActivity and then
 * advances LanguageSettings. updateActivity re-runs onCreate so the layout is built again with the
 * new resources. Back must be pressed twice within two seconds to stop music and end the process.
 */
package com.renrelio.aurazero;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.renrelio.aurazero.activity.StartActivity;
import com.renrelio.aurazero.musicplayer.MusicService;
import com.renrelio.aurazero.util.LanguageSettings;
import com.renrelio.aurazero.util.Logg;

import java.util.Locale;

public class ZeroActivity extends Activity {

	private long lastExitBackTime = 0;
	private Button changeLanguage;//切换语言
	private Resources resources;
	private Configuration config;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zero_change);

		resources = getResources();//获得res资源对象
		config = resources.getConfiguration();//获得设置对象
		dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

		changeLanguage = (Button)findViewById(R.id.changeLanguage);
		changeLanguage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logg.e("TT", "_-->"+ LanguageSettings.getInstance().getCurrentLanguage());
				// These are substring checks, so a tag like "en_US" counts as English. Any
				// language that contains neither "en" nor "ko" falls to the last branch and
				// switches to English.
				if(LanguageSettings.getInstance().getCurrentLanguage().contains("en")){
					updateActivity("ko");
					LanguageSettings.getInstance().switchCurrentLanguage();
					// updateActivity has just re-run onCreate, which assigned a new button to
					// changeLanguage, so this label goes on the new button. The label names the
					// language the next click will pick.
					changeLanguage.setText("使用中文");
				}else if(LanguageSettings.getInstance().getCurrentLanguage().contains("ko")){
					updateActivity("zh");
					LanguageSettings.getInstance().switchCurrentLanguage();
					changeLanguage.setText("Use English");
				}else {
					updateActivity("en");
					LanguageSettings.getInstance().switchCurrentLanguage();
					changeLanguage.setText("한국어");
				}
			}
		});
	}

	public void onClick(View view) {
		// Opens StartActivity.
		Intent intent = new Intent(ZeroActivity.this, StartActivity.class);
		startActivity(intent);
	}

	private void exit() {
		long time = SystemClock.elapsedRealtime();
		// elapsedRealtime is not moved by wall-clock changes. Example: a press at 10000 ms stores
		// 10000; a second press at 11500 ms exits because 12000 > 11500, but one at 12500 ms shows
		// the toast again and stores 12500.
		if (lastExitBackTime + 2000 > time) {
			// MusicService is told to stop before the process is killed.
			startService(new Intent(MusicService.ACTION_STOP));
			finish();
			System.exit(0);
		} else {
			lastExitBackTime = time;
			Toast.makeText(getApplicationContext(), getString(R.string.ZeroActivity_press_again), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Returning true consumes the key, so the default back action does not finish the
			// activity on the first press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}


	//应用内改变语言的实现方法
	public void updateActivity(String sta){
		Locale myLocale = new Locale(sta);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		// The new locale goes into the resources' configuration, so later getString calls return
		// text in that language.
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
		// Re-running onCreate calls setContentView again, so every view is inflated anew in the
		// new locale and the button listener is attached again.
		onCreate(null);

	}
}

/*
 * Starts ZeroActivity with the package's launch intent and checks its start menu, language button
 * and back key. Robolectric records activities started rather than showing them, so each click is
 * checked by popping the next started intent and comparing its class name.
 */
package com.renrelio.aurazero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.renrelio.aurazero.activity.ConnectActivity;
import com.renrelio.aurazero.activity.LightColorActivity;
import com.renrelio.aurazero.activity.MusicActivity;
import com.renrelio.aurazero.activity.StartActivity;
import com.renrelio.aurazero.activity.TimeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZeroActivityTest {

    private Activity launch() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.renrelio.aurazero");
        // The launcher's intent is handed to ZeroActivity as it would arrive from the launcher.
        return Robolectric.buildActivity(ZeroActivity.class, launch).setup().get();
    }

    @Test
    public void startButtonOpensTheMenuWhoseEntriesOpenTheFourScreens() {
        Activity zero = launch();
        zero.findViewById(R.id.start).performClick();
        Intent menu = shadowOf(zero).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), menu.getComponent().getClassName());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, menu).setup().get();
        int[] ids = {R.id.connect, R.id.light, R.id.music, R.id.time};
        // Paired with ids by index: connect, light, music and time each open their own screen.
        Class<?>[] screens = {ConnectActivity.class, LightColorActivity.class, MusicActivity.class, TimeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            start.findViewById(ids[i]).performClick();
            // Each click is expected to start exactly one activity, which this pops before the
            // next click.
            assertEquals(screens[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void languageButtonStepsEnglishKoreanChineseEnglish() {
        Activity zero = launch();
        // Each row holds the start label and language button text after one more click; the button
        // names the language the next click switches to, and three clicks return to English.
        String[][] expected = {{"시작", "使用中文"}, {"开始", "Use English"}, {"Start", "한국어"}};
        for (String[] texts : expected) {
            zero.findViewById(R.id.changeLanguage).performClick();
            assertEquals(texts[0], ((Button) zero.findViewById(R.id.start)).getText().toString());
            assertEquals(texts[1], ((Button) zero.findViewById(R.id.changeLanguage)).getText().toString());
        }
    }

    @Test
    public void oneBackPressAsksForAnother() {
        Activity zero = launch();
        // a phone has been up for longer than the two seconds the app compares with
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // onKeyDown is called directly rather than through key dispatch, as a single first press.
        zero.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The toast is expected to hold the app's press-again string.
        assertEquals(zero.getString(R.string.ZeroActivity_press_again), ShadowToast.getTextOfLatestToast());
    }
}

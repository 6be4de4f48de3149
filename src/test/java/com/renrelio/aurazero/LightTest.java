package com.renrelio.aurazero;

import static com.renrelio.aurazero.Phone.tap;
import static com.renrelio.aurazero.Phone.touch;
import static com.renrelio.aurazero.Phone.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrelio.aurazero.activity.ColorActivity;
import com.renrelio.aurazero.activity.LightColorActivity;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.box.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

    @Test
    public void dimmerFollowsTheBoxSendsDragsAndTogglesOffAndOn() throws Exception {
        final Box box = new Box(Phone.a2dpBox());
        ActivityController<LightColorActivity> screen = Robolectric.buildActivity(LightColorActivity.class).setup();
        LightColorActivity activity = screen.get();
        // with the box playing over A2DP, the screen connects SPP to it
        until(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED && box.isLinked());

        View dial = activity.findViewById(R.id.seek_view);
        // on resume it sends white and the yellow level and asks the level; the reply (210, full) moves the dial
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        screen.pause().resume();
        until(() -> box.yellow() == 100 && Phone.broadcast(Constant.ACTION_LIGHT_FRAGMENT_LEVEL));
        assertArrayEquals(new int[]{255, 255, 255}, box.colour());
        shadowOf(Looper.getMainLooper()).idle();
        // its first draw comes after the reply and keeps the level
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        // off, then on again restores the box's level
        tap(dial, 0, 0);
        until(() -> box.level() == 0);
        tap(dial, 0, 0);
        until(() -> box.level() == 210);

        // a quarter turn back from the top lowers the level by a quarter
        touch(dial, MotionEvent.ACTION_DOWN, -Math.PI / 2, 120);
        touch(dial, MotionEvent.ACTION_MOVE, Math.PI, 120);
        touch(dial, MotionEvent.ACTION_UP, Math.PI, 120);
        until(() -> box.level() == 157);

        activity.findViewById(R.id.button1).performClick();
        assertEquals(ColorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoA2dpDeviceItOffersTheBluetoothSettings() {
        LightColorActivity activity = Robolectric.buildActivity(LightColorActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pop_a2dp_not_connect),
                ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
    }
}

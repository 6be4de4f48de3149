/*
 * Robolectric tests of the colour screen against a simulated box: touches on the picker's colour
 * ring, brightness ring and centre button, the six colour buttons and the five mode buttons must
 * each reach the box, and the box's own reports must come back to the screen and the application's
 * saved state. The second test drives the screen with level broadcasts and a drag alone, with no
 * box set up.
 */
package com.renrelio.aurazero;

import static com.renrelio.aurazero.Phone.tap;
import static com.renrelio.aurazero.Phone.touch;
import static com.renrelio.aurazero.Phone.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.renrelio.aurazero.activity.ColorActivity;
import com.renrelio.aurazero.box.Box;
import com.renrelio.aurazero.widget.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ColorTest {

    /**
     * Distances from the picker's centre used for touches: 130 falls on the colour ring, 70 on the
     * brightness ring.
     */
    private static final int COLOUR_RING = 130;
    private static final int BRIGHTNESS_RING = 70;

    @Test
    public void ringsButtonsAndModesReachTheBoxAndItsReportsComeBack() throws Exception {
        final Box box = Phone.connectedBox();
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
        final CircleView picker = (CircleView) activity.findViewById(R.id.colorPickerView);
        // on resume: the level is asked (the box answers 210, full), mode 1 and its colour (red) resent
        until(() -> Arrays.equals(box.colour(), new int[]{255, 0, 0}) && picker.getProgress() == 360);
        // Mode 1 is the one whose button is R.id.normal, as the modes array further down also maps
        // it.
        assertEquals(1, box.mode());
        assertTrue(((RadioButton) activity.findViewById(R.id.normal)).isChecked());

        // a tap on the colour ring sends the colour under the finger, halfway from magenta to blue
        tap(picker, Math.PI / 2, COLOUR_RING);
        until(() -> Arrays.equals(box.colour(), new int[]{128, 0, 255}));
        // the colour ring: the first move is sent, the next one falls in the 200 ms throttle, the lift sends it
        touch(picker, MotionEvent.ACTION_DOWN, Math.PI / 2, COLOUR_RING);
        touch(picker, MotionEvent.ACTION_MOVE, Math.PI / 2, COLOUR_RING);
        touch(picker, MotionEvent.ACTION_MOVE, Math.PI, COLOUR_RING);
        touch(picker, MotionEvent.ACTION_UP, Math.PI, COLOUR_RING);
        until(() -> Arrays.equals(box.colour(), new int[]{0, 255, 255}));

        // the brightness ring, a quarter turn back from full: 270 of 360 degrees is level 157 of 210
        touch(picker, MotionEvent.ACTION_DOWN, -Math.PI / 2, BRIGHTNESS_RING);
        touch(picker, MotionEvent.ACTION_MOVE, Math.PI, BRIGHTNESS_RING);
        touch(picker, MotionEvent.ACTION_UP, Math.PI, BRIGHTNESS_RING);
        until(() -> box.level() == 157);

        // the centre button: off, then on again at the level before
        tap(picker, 0, 0);
        until(() -> box.onOff() == 0);
        // Radius 0 is the centre button whatever the angle, so the same tap toggles back on.
        tap(picker, 0, 0);
        until(() -> box.onOff() == 1);
        // Switching back on restores 157 rather than the full 210 that came back on resume.
        assertEquals(157, box.level());

        int[] buttons = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5, R.id.color6};
        final int[][] colours = {{238, 130, 238}, {65, 105, 225}, {50, 205, 50}, {184, 134, 11}, {255, 140, 0}, {220, 20, 60}};
        // Each colour button must reach the box as the RGB triple at the same index of colours.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            final int[] colour = colours[i];
            until(() -> Arrays.equals(box.colour(), colour));
        }
        int[] modes = {R.id.normal, R.id.flashing, R.id.pulse, R.id.candle, R.id.rainbow};
        // Runs from rainbow (5) down to normal (1), so the last mode sent is 1, and each click
        // must also be saved as the application's last mode.
        for (int mode = 5; mode >= 1; mode--) {
            activity.findViewById(modes[mode - 1]).performClick();
            final int sent = mode;
            until(() -> box.mode() == sent);
            assertEquals(mode, AuroZeroApplication.getInstance().getLastMode());
        }

        // Reports from the box flow back: colour 0,0,255 becomes Color.BLUE as the saved last
        // colour, and mode 3 checks the pulse button, which is modes[2].
        box.setColour(0, 0, 255);
        until(() -> AuroZeroApplication.getInstance().getLastColor() == Color.BLUE);
        box.setMode(3);
        until(() -> ((RadioButton) activity.findViewById(R.id.pulse)).isChecked());
    }

    @Test
    public void levelZeroSwitchesOffExceptInRainbowModeAndTheRingStopsAtTheTop() {
        ColorActivity activity = Robolectric.buildActivity(ColorActivity.class).setup().get();
        CircleView picker = (CircleView) activity.findViewById(R.id.colorPickerView);
        Intent levelZero = new Intent(Constant.ACTION_LIGHT_FRAGMENT_LEVEL).putExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, 0);

        // Mode 5 is rainbow in the modes array, so a level of zero leaves the centre button on
        // there, while in mode 1 it switches it off.
        AuroZeroApplication.getInstance().setLastMode(5);
        activity.sendBroadcast(levelZero);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CircleView.ButtonState.isOn, picker.getOnOffBtState());

        AuroZeroApplication.getInstance().setLastMode(1);
        activity.sendBroadcast(levelZero);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CircleView.ButtonState.isOff, picker.getOnOffBtState());

        // full, then dragged on clockwise past the top: it stays full
        picker.setProgress(210);
        // Level 210 shows as progress 360, the full circle; a drag that starts 0.2 rad past the
        // top and moves further clockwise must not wrap it to a low value.
        touch(picker, MotionEvent.ACTION_DOWN, -Math.PI / 2 + 0.2, BRIGHTNESS_RING);
        touch(picker, MotionEvent.ACTION_MOVE, -Math.PI / 2 + 0.6, BRIGHTNESS_RING);
        assertEquals(360, picker.getProgress(), 0.01);
    }
}

/*
 * Drives TimeActivity against a box that Phone.connectedBox links over SPP, checking the timer
 * bytes the screen writes, the times and switches it shows, and how it treats replies broadcast to
 * it directly. The box answers on other threads, so its state is read inside Phone.until. The
 * timer block holds three bytes per row, hour, minute and, for the light and music rows, a switch
 * flag, in the order alarm 1, alarm 2, light on, light off, music on, music off.
 */
package com.renrelio.aurazero;

import static com.renrelio.aurazero.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelio.aurazero.activity.TimeActivity;
import com.renrelio.aurazero.box.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeTest {

    private static String text(TimeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a time row, picks the time in the popup and presses OK. */
    private static void pick(TimeActivity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        // Takes the newest popup, so the row's click must already have shown it.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        popup.getContentView().findViewById(R.id.pop_yes).performClick();
    }

    @Test
    public void readsTheBoxsTimersSendsEditsAndShowsThemOnReopening() throws Exception {
        final Box box = Phone.connectedBox();
        final TimeActivity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
        // Times show without zero padding, so midnight reads 0 : 0 am.
        until(() -> box.clock().length == 8 && text(activity, R.id.light_off_time).equals("0 : 0 am"));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) % 100, box.clock()[0]);
        // The clock's first two bytes split the year: its last two digits, then its hundreds.
        assertEquals(now.get(Calendar.YEAR) / 100, box.clock()[1]);

        ((CompoundButton) activity.findViewById(R.id.switch_light)).setChecked(true);
        // Light on and light off are rows 2 and 3, so their flags sit at 3*2+2 = 8 and 3*3+2 = 11.
        until(() -> box.timers()[8] == (byte) 0xFF && box.timers()[11] == (byte) 0xFF);
        pick(activity, R.id.light_off, 21, 30);
        // Light off's hour and minute are bytes 9 and 10.
        until(() -> box.timers()[9] == 21 && box.timers()[10] == 30);
        // The hour stays in 24-hour form with pm added.
        assertEquals("21 : 30 pm", text(activity, R.id.light_off_time));
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // a row tapped and cancelled keeps its time
        activity.findViewById(R.id.light_on).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_cancel).performClick();
        assertEquals("0 : 0 am", text(activity, R.id.light_on_time));

        final TimeActivity reopened = Robolectric.buildActivity(TimeActivity.class).setup().get();
        // A fresh screen is expected to show the edited time and the checked switch.
        until(() -> text(reopened, R.id.light_off_time).equals("21 : 30 pm"));
        assertTrue(((CompoundButton) reopened.findViewById(R.id.switch_light)).isChecked());
    }

    @Test
    public void eachTimeRowWritesItsOwnBytes() throws Exception {
        final Box box = Phone.connectedBox();
        TimeActivity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
        int[] rows = {R.id.alarm1_time, R.id.alarm2_time, R.id.light_on, R.id.light_off, R.id.music_on, R.id.music_off};
        for (int i = 0; i < rows.length; i++) {
            pick(activity, rows[i], 10 + i, 40 + i);
        }
        // The last row (i = 5) writes minute 45 at byte 3*5+1 = 16.
        until(() -> box.timers()[16] == 45);
        byte[] block = box.timers();
        for (int i = 0; i < rows.length; i++) {
            assertEquals(10 + i, block[3 * i]);
            assertEquals(40 + i, block[3 * i + 1]);
        }
    }

    @Test
    public void shortRepliesAreDroppedAndMixedFlagsLeaveTheSwitch() {
        // No box here: the replies are sent as broadcasts from the activity itself.
        TimeActivity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
        // Eighteen bytes, three for each of the six rows.
        byte[] block = new byte[18];
        block[8] = (byte) 0xFF; // light flags disagree
        block[14] = (byte) 0xFF; // music flags agree
        block[17] = (byte) 0xFF;
        block[0] = 7;
        activity.sendBroadcast(new Intent(Constant.ACTION_TIMEACTIVITY_DATA_COME)
                .putExtra(Constant.EXTRA_TIMEACTIVITY_DATA_COME, new byte[17]));
        shadowOf(Looper.getMainLooper()).idle();
        // A 17-byte block is dropped, so the alarm row stays empty.
        assertEquals("", text(activity, R.id.alarm1_time));

        activity.sendBroadcast(new Intent(Constant.ACTION_TIMEACTIVITY_DATA_COME)
                .putExtra(Constant.EXTRA_TIMEACTIVITY_DATA_COME, block));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 : 0 am", text(activity, R.id.alarm1_time));
        // Light flags at bytes 8 and 11 differ, so the light switch stays off; both music flags at
        // 14 and 17 are 0xFF, so the music switch turns on.
        assertFalse(((CompoundButton) activity.findViewById(R.id.switch_light)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_music)).isChecked());
    }
}

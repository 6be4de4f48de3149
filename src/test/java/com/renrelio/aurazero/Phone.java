package com.renrelio.aurazero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renrelio.aurazero.bluetooth.A2dpService;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.box.Box;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The phone's side of the tests: its Bluetooth as Android would have it, and a wait for the app's
 * threads and the box.
 */
final class Phone {

    static final String BOX_ADDRESS = "00:11:22:33:44:55";

    private Phone() {
    }

    /** A device as the phone's radio finds it, with Bluetooth on. */
    static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, deviceClass)));
        return device;
    }

    static BluetoothDevice boxDevice() {
        return device(BOX_ADDRESS, "AuraZero", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
    }

    /** The box paired and playing over A2DP; Android hands A2dpService its profile proxy. */
    static BluetoothDevice a2dpBox() {
        shadowOf(Looper.getMainLooper()).idle(); // Robolectric's own proxy, with no device, arrives first
        BluetoothDevice device = boxDevice();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        A2dpService.getInstance().new ProfileListener().onServiceConnected(BluetoothProfile.A2DP, a2dp);
        return device;
    }

    /** A finger on a view, at the given angle (radians, clockwise from 3 o'clock) and distance from its centre. */
    static void touch(View view, int action, double angle, double distance) {
        float x = (float) (view.getWidth() / 2 + distance * Math.cos(angle));
        float y = (float) (view.getHeight() / 2 + distance * Math.sin(angle));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger put down and lifted at the same point, as {@link #touch} places it. */
    static void tap(View view, double angle, double distance) {
        touch(view, MotionEvent.ACTION_DOWN, angle, distance);
        touch(view, MotionEvent.ACTION_UP, angle, distance);
    }

    /** The box connected over SPP, as after the phone's A2DP link to it came up. */
    static Box connectedBox() throws Exception {
        BluetoothDevice device = a2dpBox();
        Box box = new Box(device);
        SPPService.getInstance().connectDevice(device);
        until(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_CONNECTED && box.isLinked());
        return box;
    }

    /** Whether the app has sent a broadcast with this action. */
    static boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }

    /** Runs the main looper until the condition holds, while the app's threads and the box work. */
    static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}

package com.renrelio.aurazero;

import static com.renrelio.aurazero.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelio.aurazero.activity.ConnectActivity;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.box.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private static void radio(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static String rowState(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.device_state)).getText().toString();
    }

    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** Discovers the box, as the radio reports it, and lists it. */
    private static ListView discover(ConnectActivity activity, BluetoothDevice box) {
        activity.findViewById(R.id.refresh).performClick();
        radio(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        radio(BluetoothDevice.ACTION_FOUND, box);
        radio(BluetoothDevice.ACTION_FOUND, box);
        radio(BluetoothDevice.ACTION_FOUND, Phone.device("66:55:44:33:22:11", "Headset", 0x0404 + 4));
        radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.device_list);
    }

    @Test
    public void findsTheBoxConnectsAndShowsItConnectedThenTheDroppedLinkOffersSettings() throws Exception {
        BluetoothDevice device = Phone.boxDevice();
        Box box = new Box(device);
        final ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();

        final ListView list = discover(activity, device);
        assertFalse(showing(ShadowDialog.getLatestDialog()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AuraZero", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device)).getText().toString());
        assertEquals("Unconnected", rowState(list, 0));

        list.performItemClick(null, 0, 0);
        final Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(showing(connecting));
        until(() -> box.isLinked() && !connecting.isShowing());
        assertEquals("Connected to AuraZero", ShadowToast.getTextOfLatestToast());
        assertEquals("Connected", rowState((ListView) activity.findViewById(R.id.device_list), 0));

        ((ListView) activity.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        assertEquals("Device already connected!!!", ShadowToast.getTextOfLatestToast());

        box.drop();
        until(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_DISCONNECTED
                && ShadowDialog.getLatestDialog() != connecting);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertNotNull(settings.findViewById(R.id.button1));
    }

    @Test
    public void aFailedConnectOffersTheBluetoothSettings() throws Exception {
        BluetoothDevice device = Phone.device("00:11:22:33:44:66", "AuraZero", 1028); // no box stands there
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ListView list = discover(activity, device);

        list.performItemClick(null, 0, 0);
        final Dialog connecting = ShadowDialog.getLatestDialog();
        until(() -> ShadowDialog.getLatestDialog() != connecting);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textView2));
        assertEquals(SPPService.BT_STATE_DISCONNECTED, SPPService.getInstance().getCurrentState());
    }

    @Test
    public void a2dpConnectOfTheBoxStartsTheSerialLinkAndItsDropEndsIt() throws Exception {
        BluetoothDevice device = Phone.boxDevice();
        Box box = new Box(device);
        SPPService spp = SPPService.getInstance();

        Intent connected = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(connected);
        until(() -> spp.getCurrentState() == SPPService.BT_STATE_CONNECTED && box.isLinked());
        assertEquals(Phone.BOX_ADDRESS, spp.getConnectedDevice().getAddress());

        Intent disconnected = new Intent(connected).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(disconnected);
        until(() -> spp.getCurrentState() == SPPService.BT_STATE_DISCONNECTED && !box.isLinked());
    }
}

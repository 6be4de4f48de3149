/*
 * Robolectric tests of the connect screen and the SPP link. Radio events are faked by sending the
 * broadcasts the Bluetooth stack would send, then idling the main looper so the screen's receivers
 * run; a Box object answers as the far end, so a device with no Box behind it fails to connect.
 * The tests cover discovery, connecting from the list, pairing confirmation, a dropped or failed
 * link, the location permission, and the A2DP connection changes that start, move and end the SPP
 * link.
 */
package com.renrelio.aurazero;

import static com.renrelio.aurazero.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Broadcasts a radio action app-wide and adds the device extra only when one is given, as
     * discovery start and finish carry none.
     */
    private static void radio(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private static String rowState(ListView list, int row) {
        // A fresh row view is built from the adapter on each call, so the text follows the
        // adapter's current state rather than a view already on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.device_state)).getText().toString();
    }

    private static boolean showing(Dialog dialog) {
        // Null-safe: no dialog yet counts as not showing.
        return dialog != null && dialog.isShowing();
    }

    /** Discovers the box, as the radio reports it, and lists it. */
    private static ListView discover(ConnectActivity activity, BluetoothDevice box) {
        activity.findViewById(R.id.refresh).performClick();
        radio(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        radio(BluetoothDevice.ACTION_FOUND, box);
        // The box is reported twice and a second device once, so a single listed row shows both
        // the repeat and the other device are left out.
        radio(BluetoothDevice.ACTION_FOUND, box);
        radio(BluetoothDevice.ACTION_FOUND, Phone.device("66:55:44:33:22:11", "Headset", 0x0404 + 4));
        radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // Idling runs the queued broadcasts before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.device_list);
    }

    @Test
    public void findsTheBoxConnectsAndShowsItConnectedThenTheDroppedLinkOffersSettings() throws Exception {
        BluetoothDevice device = Phone.boxDevice();
        Box box = new Box(device);
        final ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();

        final ListView list = discover(activity, device);
        // Discovery ends with no dialog left showing.
        assertFalse(showing(ShadowDialog.getLatestDialog()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AuraZero", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device)).getText().toString());
        assertEquals("Unconnected", rowState(list, 0));

        // Tapping row 0 must show a progress dialog at once, which closes when the link to the box
        // is up.
        list.performItemClick(null, 0, 0);
        final Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(showing(connecting));
        until(() -> box.isLinked() && !connecting.isShowing());
        assertEquals("Connected to AuraZero", ShadowToast.getTextOfLatestToast());
        assertEquals("Connected", rowState((ListView) activity.findViewById(R.id.device_list), 0));

        ((ListView) activity.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        // A second tap on the connected row shows this toast instead.
        assertEquals("Device already connected!!!", ShadowToast.getTextOfLatestToast());

        // a pairing request is confirmed for the box picked in the list, not for any other device
        BluetoothDevice stranger = Phone.device("66:55:44:33:22:12", "Headset", 0x0404 + 4);
        radio(BluetoothDevice.ACTION_PAIRING_REQUEST, device);
        radio(BluetoothDevice.ACTION_PAIRING_REQUEST, stranger);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirmation is TRUE for the picked device and null, never set, for the stranger.
        assertEquals(Boolean.TRUE, shadowOf(device).getPairingConfirmation());
        assertNull(shadowOf(stranger).getPairingConfirmation());

        // Dropping the link from the box's side must move the service to disconnected and raise a
        // new dialog that holds button1.
        box.drop();
        until(() -> SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_DISCONNECTED
                && ShadowDialog.getLatestDialog() != connecting);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertNotNull(settings.findViewById(R.id.button1));
    }

    @Test
    public void aFailedConnectOffersTheBluetoothSettings() throws Exception {
        BluetoothDevice device = Phone.device("00:11:22:33:44:66", "AuraZero", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET); // no box stands there
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ListView list = discover(activity, device);

        // With no Box for this device the attempt fails; the dialog that replaces the progress one
        // contains textView2, and the service ends disconnected.
        list.performItemClick(null, 0, 0);
        final Dialog connecting = ShadowDialog.getLatestDialog();
        until(() -> ShadowDialog.getLatestDialog() != connecting);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textView2));
        assertEquals(SPPService.BT_STATE_DISCONNECTED, SPPService.getInstance().getCurrentState());
    }

    @Test
    public void theScreenAsksForTheLocationDiscoveryNeeds() {
        // Denying coarse location before the screen is built makes it request that permission
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private static Intent a2dp(BluetoothDevice device, int state) {
        // An A2DP connection-state broadcast for one device and state, as the system would send
        // it.
        return new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, state);
    }

    @Test
    public void a2dpConnectOfTheBoxStartsTheSerialLinkAnotherBoxTakesItOverAndItsDropEndsIt() throws Exception {
        SPPService spp = SPPService.getInstance();
        // a device whose name is not known yet is not taken for the box
        RuntimeEnvironment.getApplication().sendBroadcast(a2dp(Phone.device("00:11:22:33:44:77", null, BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET), BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SPPService.BT_STATE_DISCONNECTED, spp.getCurrentState());

        BluetoothDevice device = Phone.boxDevice();
        Box box = new Box(device);
        // The box connecting over A2DP must start the SPP link to the same address.
        RuntimeEnvironment.getApplication().sendBroadcast(a2dp(device, BluetoothProfile.STATE_CONNECTED));
        until(() -> spp.getCurrentState() == SPPService.BT_STATE_CONNECTED && box.isLinked());
        assertEquals(Phone.BOX_ADDRESS, spp.getConnectedDevice().getAddress());

        // the link moves to another box with no drop on the way: the old link's end tears down nothing
        BluetoothDevice otherDevice = Phone.device("00:11:22:33:44:88", "AuraZero", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        Box other = new Box(otherDevice);
        // Broadcasts recorded so far are cleared, so the check below sees only what follows the
        // move to the other box.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        RuntimeEnvironment.getApplication().sendBroadcast(a2dp(otherDevice, BluetoothProfile.STATE_CONNECTED));
        until(() -> spp.getCurrentState() == SPPService.BT_STATE_CONNECTED && other.isLinked() && !box.isLinked());
        // Waiting 300 ms and then idling the looper gives any late end-of-link event from the
        // first box time to arrive before the state is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SPPService.BT_STATE_CONNECTED, spp.getCurrentState());
        assertEquals(otherDevice.getAddress(), spp.getConnectedDevice().getAddress());
        // No state-change broadcast after the clear may carry BT_STATE_DISCONNECTED; -1 is the
        // fallback when the extra is absent.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                intent.getIntExtra(SPPService.EXTRA_SPPService_BLUETOOTH_STATECHANGE, -1) == SPPService.BT_STATE_DISCONNECTED));

        // The current box's A2DP disconnect ends the link: the service returns to disconnected and
        // the box is unlinked.
        RuntimeEnvironment.getApplication().sendBroadcast(a2dp(otherDevice, BluetoothProfile.STATE_DISCONNECTED));
        until(() -> spp.getCurrentState() == SPPService.BT_STATE_DISCONNECTED && !other.isLinked());
    }
}

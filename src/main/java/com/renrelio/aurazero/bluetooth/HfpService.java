/*
 * Asks the default Bluetooth adapter for a headset-profile proxy when the lazily created single
 * instance is built, then answers connection queries. The proxy arrives later through
 * ProfileListener. Until onServiceConnected stores it, per-device queries report not connected.
 * The adapter-wide query does not need the proxy.
 */
package com.renrelio.aurazero.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.util.Logg;

import java.util.List;

public class HfpService {
    public static final String TAG = "A2dpService";
    private static HfpService INSTANCE;
    private BluetoothProfile hfpProfile;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the return value of getProfileProxy, which tells whether the proxy request was
     * accepted, not whether the proxy has arrived.
     */
    private boolean enableHfp = false;

    public boolean isEnableHfp() {
        return enableHfp;
    }

    private HfpService() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        enableHfp = mBluetoothAdapter.getProfileProxy(
                AuroZeroApplication.getInstance(), new ProfileListener(),
                BluetoothProfile.HEADSET);

    }

    public static HfpService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HfpService();
        }
        return INSTANCE;
    }

    public int getHfpState() {
        // Gives the adapter-wide headset state as a BluetoothProfile STATE_* value, or -1 when
        // there is no adapter.
        return mBluetoothAdapter != null ? mBluetoothAdapter
                .getProfileConnectionState(BluetoothProfile.HEADSET) : -1;
    }

    // get the hfp profile connected device
    public BluetoothDevice getSysHfpConnected() {
        // Returns the first listed device whose headset state is connected, or null if none is
        // connected or the proxy has not arrived yet.
        List<BluetoothDevice> devices = DeviceManager.getSysPairedDevices();
        for (BluetoothDevice device : devices) {
            if (getHfpState(device))
                return device;
        }
        return null;
    }

    public boolean getHfpState(BluetoothDevice device) {
        return hfpProfile != null
                && hfpProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    public class ProfileListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The listener is registered only for the headset profile, so only that proxy is kept.
            if (profile == BluetoothProfile.HEADSET)
                hfpProfile = proxy;
            Logg.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Logg.i(TAG, "onServiceDisconnected");
        }

    }
}

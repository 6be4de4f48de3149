/*
 * Reacts to system Bluetooth broadcasts for the app's speaker box. When a device whose name
 * contains Constant.DEVICE_NAME connects over A2DP, or is found during discovery and is already
 * paired, it starts an SPP connection through SPPService. Discovery start and finish and each
 * matching found device are passed on as the app's own broadcasts through AuroZeroApplication's
 * instance. It confirms pairing only for the device chosen in DeviceManager. It ends the process
 * when that device's ACL link drops while SPP is disconnected. The other Bluetooth actions handled
 * here are only logged.
 */
package com.renrelio.aurazero;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrelio.aurazero.bluetooth.DeviceManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.Logg;

import java.lang.reflect.Method;

/**
 * 静态广播接收者
 */
public class AuraZeroReceiver extends BroadcastReceiver {
    public static final String TAG = "octopus.AuraBoxReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch calls equals on a constant with the action as argument, so a null action
        // matches no branch and nothing happens.
        String action = intent.getAction();
        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			/* 连接状态改变 */
            Logg.i(TAG, "静态广播接受者 : A2dp状态改变");
            BluetoothDevice a2dpDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The default of -1 is used when the extra is absent; getState then gives its default
            // "no state" label for it.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            /**为了让连接播放音乐的时候可以自动连上spp*/
            Logg.i(TAG,
                    "A2DP 状态改变 device : " + a2dpDevice.getName() + " , "
                            + a2dpDevice.getAddress() + " , 当前状态 : "
                            + getState(state));
            Logg.i(TAG,
                    "a2dpDevice.getName().contains(Constant.DEVICE_NAME) : "
                            + (a2dpDevice.getName() != null && a2dpDevice.getName().contains(Constant.DEVICE_NAME)));
            // Only a finished connection acts; connecting, disconnecting and disconnected states
            // are logged and otherwise ignored.
            if (BluetoothProfile.STATE_CONNECTED == state) {
                // A device whose name is not known yet is not taken for the box.
                if (a2dpDevice.getName() != null && a2dpDevice.getName().contains(Constant.DEVICE_NAME)) {
                    Logg.i(TAG, "a2dpDevice.getName().contains(Constant.DEVICE_NAME) : "
                            + a2dpDevice.getName().contains(Constant.DEVICE_NAME));
                    // Hands the A2DP device to SPPService, so the data link follows the audio link
                    // whenever music starts over the box.
                    SPPService.getInstance().connectDevice(a2dpDevice);
                }
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                .equals(action)) {
			/* 连接状态改变 */
            Logg.i(TAG, "静态广播接受者 : 连接状态改变");
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			/* 开始扫描 */
            Logg.i(TAG, "静态广播接受者 : 开始扫描");
            // The system action is re-sent as the app's own action, so app listeners only need the
            // Constant action names.
            Intent new_device_intent = new Intent(
                    Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED);
            AuroZeroApplication.getInstance().sendBroadcast(new_device_intent);
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			/* 结束扫描 */
            Logg.i(TAG, "静态广播接受者 : 结束扫描");
            Intent new_device_intent = new Intent(
                    Constant.ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED);
            AuroZeroApplication.getInstance().sendBroadcast(new_device_intent);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			/* 状态改变 */
            Logg.i(TAG, "静态广播接受者 : 状态改变");
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			/* 连接 */
            Logg.i(TAG, "静态广播接受者 : 连接");
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			/* 断开连接 */
            BluetoothDevice disconnectDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // All three conditions must hold: SPP is already disconnected, a device has been
            // chosen, and it has the same address as the one that dropped. A drop from any other
            // device, or while SPP is still connected, is ignored.
            if (SPPService.getInstance().getCurrentState() == SPPService.BT_STATE_DISCONNECTED
                    && DeviceManager.getInstance().getCurrentDevice() != null
                    && DeviceManager.getInstance().getCurrentDevice().getAddress().equals(disconnectDevice.getAddress())) {
                // System.exit ends the whole process, not just the visible activities.
                System.exit(0);
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			/* 绑定状态改变 */
            Logg.i(TAG, "静态广播接受者 : 绑定状态改变");
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			/* 请求配对 */
            Logg.i(TAG, "静态广播接受者 : 请求配对");

            BluetoothDevice btDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // setPairingConfirmation is reached by reflection on the runtime class, looked up by
            // name.
            Class<? extends BluetoothDevice> btClass = btDevice.getClass();
            // Only the device picked in the connect list is confirmed; any other device is left
            // to the system's pairing dialog.
            BluetoothDevice picked = DeviceManager.getInstance().getCurrentDevice();
            // A device that is not the chosen one, or any device when nothing is chosen yet, is
            // left to the system pairing dialog.
            if (picked != null && picked.getAddress().equals(btDevice.getAddress())) {
                try {
                    Method pairingMethod = btClass.getMethod("setPairingConfirmation",
                            boolean.class);
                    pairingMethod.invoke(btDevice, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "error:" + e.toString());
                }
            }
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			/* 发现设备 */
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Logg.i(TAG, "静态广播接受者 : 发现设备  device : " + device.getName() + " , " + device.getAddress() + " , 配对个数 : "
                    + DeviceManager.getInstance().getPairedDevices().size());

            // A matching device is recorded in DeviceManager's discovered list whether or not it
            // is paired.
            if (device != null && device.getName() != null && device.getName().contains(Constant.DEVICE_NAME)) {//找到自己的特定的设备名
            	DeviceManager.getInstance().addDiscoveryDevice(device);
                // Only a found device that is already paired is made the current device and
                // connected. The first address match wins, and break stops the search so only one
                // connect starts.
                for (BluetoothDevice device2 : DeviceManager.getInstance().getPairedDevices()) {
                    Logg.i(TAG, "已配对的  device2 : " + device2.getAddress());
                    if (device.getAddress().equals(device2.getAddress())) {
                        DeviceManager.getInstance().setCurrentDevice(device2);
                        SPPService.getInstance().connectDevice(device2);
                        break;
                    }
                }

                // Sent for every matching device, paired or not, so the connect screen can refresh
                // its list.
                Intent new_device_intent = new Intent(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND);
                AuroZeroApplication.getInstance().sendBroadcast(new_device_intent);

            }
        }
    }

    /**
     * Turns a BluetoothProfile state into a Chinese label for the logs. Any other value, including
     * the -1 default, gives "无状态".
     */
    private String getState(int state) {
        String state_str = "无状态";
        if (state == BluetoothProfile.STATE_CONNECTED) {
            state_str = "连接";
        } else if (state == BluetoothProfile.STATE_CONNECTING) {
            state_str = "连接中";
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            state_str = "连接断开";
        } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
            state_str = "连接断开中";
        }
        return state_str;
    }
}

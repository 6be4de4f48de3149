/*
 * Keeps the SPP data link in step with system Bluetooth events. A pairing request is confirmed
 * automatically only for the device DeviceManager holds as current, and only while SPP is not
 * already connected to it. An A2DP change for a device whose name contains Constant.DEVICE_NAME
 * connects, moves, restarts reading on, or disconnects the SPPService passed to the constructor.
 * The pairing branch goes through SPPService.getInstance(), while the A2DP branch uses the stored
 * service.
 */
package com.renrelio.aurazero.bluetoothnew;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.bluetooth.DeviceManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.Logg;

import java.lang.reflect.Method;

public class BluetoothConnectStateReceiver extends BroadcastReceiver {
	private static final int HANDLE_SEND_MUSIC_STATUS = 100;

	public static final String TAG = "SPPService";
	private SPPService spp;

	public BluetoothConnectStateReceiver(SPPService s) {
		this.spp = s;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		Logg.i(TAG, "action==" + action);
		if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// && binds before ||, so the request is skipped when SPP is already connected to this
			// address, when no current device is chosen, or when the current device has another
			// address.
			if ( SPPService.getInstance().getConnectedDevice() != null
					&& SPPService.getInstance().getConnectedDevice()
							.getAddress().equals(device.getAddress())
					|| DeviceManager.getInstance().getCurrentDevice() == null
					|| !DeviceManager.getInstance().getCurrentDevice().getAddress().equals(device.getAddress())) {

			} else {
				// confirm the pairing request automatically via reflection, only for the device
				// picked in the connect list; any other device is left to the system's dialog
				Class<? extends BluetoothDevice> c = device.getClass();

				try {
					Method pairingMethod = c.getMethod("setPairingConfirmation",
							boolean.class);
					pairingMethod.invoke(device, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			
		
			if (device != null && device.getName() != null) {
				// -1 marks a missing state extra; like the connecting and disconnecting states, it
				// matches neither branch below and is ignored.
				int a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
				Logg.i(TAG, "a2dpState======" + device.getName()
						+ "====================-->" + a2dpState);
				if (device.getName().contains(Constant.DEVICE_NAME)) {
					Logg.i(TAG,"A2dp connect==extraState=="+a2dpState);
					if (BluetoothProfile.STATE_CONNECTED == a2dpState) {
						Logg.i(TAG,"A2dp connect==="+a2dpState);
						// When SPP is neither disconnected nor connected, an A2DP connect triggers
						// nothing.
						if(spp.getCurrentState() == SPPService.BT_STATE_DISCONNECTED){
							Logg.i(TAG, " frome A2dp state to connect Spp");
							spp.connectDevice(device);
						}else if(spp.getCurrentState() == SPPService.BT_STATE_CONNECTED){
							// A different address means A2DP came up on another speaker, so SPP
							// moves to it; the same address, or no recorded device, only restarts
							// the read thread.
							if(spp.getConnectedDevice()!=null && !device.getAddress().equals(spp.getConnectedDevice().getAddress())){
								spp.connectDevice(device);
							}else{
								spp.startReadDataThread();
							}
						}
						
					} else if(a2dpState == BluetoothProfile.STATE_DISCONNECTED){
						Logg.i(TAG,"A2dp connect fail==="+a2dpState);
						if(spp.getCurrentState() == SPPService.BT_STATE_CONNECTED && 
								device.getAddress().equals(spp.getConnectedDevice().getAddress())){
							spp.disconnectDevice(true);
						}
					}
				}
			}
		}
	}
}

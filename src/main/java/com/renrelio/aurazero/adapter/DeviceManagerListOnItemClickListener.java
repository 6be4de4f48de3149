/*
 * Handles a tap on a device row. If SPP reports connected and the tapped address equals the
 * current device's address, it only shows a toast. Otherwise it shows the connecting dialog,
 * records the tapped device as current and asks SPPService to connect to it. The connected test is
 * the same one the adapter uses for its row labels.
 */
package com.renrelio.aurazero.adapter;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.renrelio.aurazero.activity.ConnectActivity;
import com.renrelio.aurazero.bluetooth.DeviceDialogManager;
import com.renrelio.aurazero.bluetooth.DeviceManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.ToastUtils;

public class DeviceManagerListOnItemClickListener implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "octopus.BluetoothDeviceListOnItemClickListener";
	private DeviceManagerListAdapter adapter;
	private ConnectActivity activity;

	public DeviceManagerListOnItemClickListener(DeviceManagerListAdapter adapter, ConnectActivity activity) {
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's own copied list, so it matches the row the user saw.
		BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
		Log.i(TAG, "device : "+ device.getName()+" , "+device.getAddress());
		boolean connectState = SPPService.getInstance().getCurrentState()==SPPService.BT_STATE_CONNECTED;
		if( DeviceManager.getInstance().getCurrentDevice() != null && connectState && device.getAddress().equals(DeviceManager.getInstance().getCurrentDevice().getAddress())){
			ToastUtils.showLongToast("Device already connected!!!");
		}else{
			DeviceDialogManager.showConnectingDialog(activity, true);
			// The current device is set before connectDevice is called, so getCurrentDevice
			// already returns the tapped device while the connection proceeds.
			DeviceManager.getInstance().setCurrentDevice(device);
			SPPService.getInstance().connectDevice(device);
		}

	}

}

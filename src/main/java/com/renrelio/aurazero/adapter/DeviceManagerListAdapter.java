/*
 * Backs a device list view with a copy of DeviceManager's discovered devices, taken once when the
 * adapter is built. Each row shows the device name and a Connected or Unconnected label. The label
 * is worked out each time the row is bound, from SPPService's state and DeviceManager's current
 * device. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.renrelio.aurazero.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.R;
import com.renrelio.aurazero.bluetooth.DeviceManager;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerListAdapter extends BaseAdapter {

	public static final String TAG = "octopus.BluetoothDeviceListAdapter";
	private List<BluetoothDevice> discoveryDevices;
	private LayoutInflater inflater;

	public DeviceManagerListAdapter(){
		// Devices are copied into a new list, so later discoveries do not change this adapter's
		// count; a new adapter must be built to show them.
		discoveryDevices = new ArrayList<BluetoothDevice>();
		List<BluetoothDevice> tmp_list = DeviceManager.getInstance().getDiscoveryDevices();
		for(BluetoothDevice device : tmp_list) {
			discoveryDevices.add(device);
		}
		// The inflater uses the application context, not the activity hosting the list.
		inflater = LayoutInflater.from(AuroZeroApplication.getInstance());
	}
	
	@Override
	public int getCount() {
		return discoveryDevices == null ? 0 : discoveryDevices.size() ;
	}

	@Override
	public Object getItem(int position) {
		return discoveryDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, which holds because the copied list never changes
		// after construction.
		return position;
	} 
	
	class ViewHolder{
		private TextView device;
		private TextView device_state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the two TextViews only for a fresh row; a recycled row reuses the
		// holder stored in its tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_device_activity_list, parent, false);
			holder.device = (TextView) convertView.findViewById(R.id.device);
			holder.device_state = (TextView) convertView.findViewById(R.id.device_state);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		BluetoothDevice device = (BluetoothDevice) getItem(position);
		if(device != null){
			holder.device.setText(device.getName());
			Logg.i(TAG, "DeviceManager.getInstance().getCurrentDevice() : "+DeviceManager.getInstance().getCurrentDevice());
			BluetoothDevice currentDevice = DeviceManager.getInstance().getCurrentDevice();
			// A row reads Connected only when SPP reports BT_STATE_CONNECTED and the row's address
			// matches the current device's address. Any other state reads Unconnected.
			boolean connectState = SPPService.getInstance().getCurrentState()==SPPService.BT_STATE_CONNECTED;
			// Matching is by address, not by object, so a separately obtained BluetoothDevice for
			// the same hardware still counts as the current one.
			if( currentDevice != null && connectState && device.getAddress().equals(currentDevice.getAddress())){
				holder.device_state.setText(R.string.connectActivity_Connected);
			}else{
				holder.device_state.setText(R.string.connectActivity_Unconnected);
			}
		}
		return convertView;
	}

}

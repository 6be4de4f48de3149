package com.renrelio.aurazero.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.renrelio.aurazero.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeviceManager{
	
	private static BluetoothAdapter mBluetoothAdapter;
	private static DeviceManager INSTANCE;
	private BluetoothDevice currentDevice;
	private List<BluetoothDevice> pairedDevices;
	private List<BluetoothDevice> discoveryDevices;
	
	private DeviceManager(){}
	
	/**
	 * Created on first use with an empty discovery list and a freshly read paired list. A default
	 * Bluetooth adapter must exist.
	 */
	public static DeviceManager getInstance(){
		if(INSTANCE == null){
			INSTANCE = new DeviceManager();
			INSTANCE.setDiscoveryDevices(new ArrayList<BluetoothDevice>());
			INSTANCE.getPairedDevices();
		}
		return INSTANCE;
	}
	
	public static void startDiscovery(Activity activity){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();		
		// Clears the shared list in place. Adapters built earlier keep their own copies.
		if(INSTANCE != null && INSTANCE.discoveryDevices != null)
			INSTANCE.discoveryDevices.clear();
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The enable result comes back to the activity with REQUEST_ENABLE_BT. Discovery below
			// still starts without waiting for it.
			activity.startActivityForResult(enableIntent, Constant.REQUEST_ENABLE_BT);
		}
		
		// If we're already discovering, stop it
		if (mBluetoothAdapter.isDiscovering()) {
			// Cancelled first so discovery restarts and the cleared list fills from scratch.
			mBluetoothAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		mBluetoothAdapter.startDiscovery(); 
	}
	
	public BluetoothDevice getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(BluetoothDevice currentDevice) {
		this.currentDevice = currentDevice;
	}

	/**
	 * Rereads the bonded set on every call and replaces the cached list. Devices with a null or
	 * empty name are left out.
	 */
	public List<BluetoothDevice> getPairedDevices() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevicesSet = mBluetoothAdapter.getBondedDevices();
		pairedDevices = new ArrayList<BluetoothDevice>();
		if (pairedDevicesSet.size() > 0) {
		    for (BluetoothDevice device : pairedDevicesSet) {
		        if(device.getName() != null && !"".equals(device.getName()) && device.getName().contains(Constant.DEVICE_NAME))
		        	pairedDevices.add(device); 
		    }
		}
		return pairedDevices;
	}

	public void setPairedDevices(List<BluetoothDevice> pairedDevices) {
		this.pairedDevices = pairedDevices;
	}

	public List<BluetoothDevice> getDiscoveryDevices() {
		return discoveryDevices;
	}

	public void setDiscoveryDevices(List<BluetoothDevice> discoveryDevices) {
		this.discoveryDevices = discoveryDevices;
	}
	
	/**
	 * Adds a device only when its name and address are non-null, its address is not listed yet,
	 * and its device class is a wearable headset. Returns true only when it was added.
	 */
	public static boolean addDiscoveryDevice(BluetoothDevice device){
		if(device == null || device.getName() == null || !device.getName().contains(Constant.DEVICE_NAME) || device.getAddress() == null)
			return false;
		boolean isRepeat = false;
		boolean isAddSucc = false;
		
		for(BluetoothDevice bluetoothDevice : getInstance().discoveryDevices){
			if(device.getAddress().equals(bluetoothDevice.getAddress()))
				isRepeat = true;
		}
		// A device already listed is never added twice, whatever its class.
		if(!isRepeat && device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET){
			INSTANCE.discoveryDevices.add(device);
			isAddSucc = true;
		}
		return isAddSucc;
	}
	
	/**
	* 获取系统的已配对的设备。
	* @return 系统已配对的设备列表
	*/
	public static List<BluetoothDevice> getSysPairedDevices(){
		//get the system paired devices.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevicesSet = mBluetoothAdapter.getBondedDevices();
		List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();

		if (pairedDevicesSet.size() > 0) {
			for (BluetoothDevice device : pairedDevicesSet) {
		        if(device.getName() != null)
		        	pairedDevices.add(device); 
		    }
		}
		return pairedDevices;
	}

	@Override
	public String toString() {
		return "DeviceManager [currentDevice=" + currentDevice
				+ ", pairedDevices=" + pairedDevices + ", discoveryDevices="
				+ discoveryDevices + "]";
	}
	
	
}

/*
 * Lazily created singleton around the system A2DP profile proxy. The constructor asks for the
 * proxy, and ProfileListener stores it later when the service connects. Until then a2dpProfile is
 * null: connect and disconnect do nothing, and per-device state reads false. The counting and
 * lookup methods both test each device through getA2dpState(BluetoothDevice).
 */
package com.renrelio.aurazero.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.util.Logg;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class  A2dpService {
	public static final String TAG = "A2dpService";
	private static A2dpService INSTANCE;
	/**
	 * Holds only whether the proxy request was accepted, not whether the proxy has arrived or any
	 * device is connected.
	 */
	private boolean enableA2dp = false;
	/**
	 * Set only from onServiceConnected for the A2DP profile; it is never cleared here.
	 */
	private BluetoothProfile a2dpProfile;
	private BluetoothAdapter mBluetoothAdapter;
		
	public boolean isEnableA2dp() {
		return enableA2dp;
	} 
	
	public static A2dpService getInstance(){
		if(INSTANCE == null){
			INSTANCE = new A2dpService();
		}
		return INSTANCE;
	}
	
	private A2dpService(){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getProfileProxy returns at once; the proxy itself is delivered later to ProfileListener.
		enableA2dp = mBluetoothAdapter.getProfileProxy(AuroZeroApplication.getInstance(), new ProfileListener(), BluetoothProfile.A2DP);
	}
	
	public void a2dpConnect(BluetoothDevice device) {
		Logg.i(TAG,"a2dpConnect");
		if (a2dpProfile != null) {
			if(device==null) return;
			// Only a fully disconnected device gets a connect call; connecting or connected
			// devices are skipped.
			if (a2dpProfile.getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED) {
				// connect() is hidden API, so it is called through reflection
				BluetoothA2dp a2dp = (BluetoothA2dp) a2dpProfile; 
				Class<? extends BluetoothA2dp> clazz = a2dp.getClass();  
				// Any reflection or invocation failure is logged and swallowed, so callers get no
				// signal that the connect did not happen.
				try {
					Method connectMethod = clazz.getMethod("connect", BluetoothDevice.class); 
						connectMethod.invoke(a2dp, device);
					
				} catch (Exception e) {
					e.printStackTrace();
					Logg.i(TAG, "error:----" + e.getMessage());
				} 
				Logg.i(TAG,"a2dp disconnect--》");
			}
		}
	}

    public void a2dpDisconnect(BluetoothDevice device) {
        Logg.i(TAG,"a2dpDisconnect"+ device);
        if (device != null)
            Logg.i(TAG,"a2dpDisconnect ->"+ device.getName());
        if (a2dpProfile != null && device != null) {

            // Disconnect is attempted only when the device is currently connected; other states
            // are left alone.
            if (a2dpProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
                //断开A2DP连接
                BluetoothA2dp a2dp = (BluetoothA2dp) a2dpProfile; 

                Class<? extends BluetoothA2dp> clazz = a2dp.getClass();  
                try {  
                    Method disconnectMethod = clazz.getMethod("disconnect", BluetoothDevice.class); 
                    disconnectMethod.invoke(a2dp, device);
                } catch (Exception e) {
                    Logg.i(TAG,"error:"+ e.toString());
                }
            }
        }
    }

	/**
	 * Reports the adapter-wide A2DP state for any device, not for one device; -1 is returned when
	 * there is no adapter.
	 */
	public int getA2dpState() {
		if (mBluetoothAdapter != null)
		{
			return this.mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
		}
		return -1;
	}
	
	public class ProfileListener implements BluetoothProfile.ServiceListener {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			// Other profiles are ignored, so a2dpProfile only ever holds an A2DP proxy.
			if (profile == BluetoothProfile.A2DP) {
				a2dpProfile = proxy;
			}
			Logg.i(TAG,"onServiceConnected");
		}
		
		@Override
		public void onServiceDisconnected(int profile) {
			Logg.i(TAG,"onServiceDisconnected");
		}
	}
	
	/**
	 * Counts the listed devices whose A2DP state is connected; for example, three devices with one
	 * connected give 1, and a null or empty list gives 0.
	 */
	public int getA2dpDeviceConnCount(List<BluetoothDevice> devices){
		int a2dpDeviceCount = 0;
		Logg.i(TAG,"devices == null="+(devices == null)+ "  device.size="+(devices == null ? "null" : String.valueOf(devices.size())));
		if (devices == null || devices.size() < 1) {
			return 0;
		}
		Iterator<BluetoothDevice> it = devices.iterator();
		while (it.hasNext()) {
			BluetoothDevice a2dpDevice = it.next();
			if (getA2dpState(a2dpDevice)) {
				a2dpDeviceCount++;
			}
		}
		Logg.i(TAG,"a2dpDeviceCount == "+a2dpDeviceCount);
		return a2dpDeviceCount;
	}
	
	/**
	 * 获取系统已配对的，并且连接了A2DP的蓝牙设备。
	 */
	public BluetoothDevice getSysA2dpConnected(){
		// Returns the first match in the bonded set's iteration order, or null when none is
		// connected or the proxy is not ready.
		List<BluetoothDevice> devices = DeviceManager.getSysPairedDevices();
		Iterator<BluetoothDevice> it = devices.iterator();
		while (it.hasNext()) {
			BluetoothDevice device = it.next();
			if (getA2dpState(device)) {
				return device;
			}
		}
		return null;
	}
	
	public  boolean getA2dpState(BluetoothDevice device){
		boolean flag = false;
		// False both when the proxy has not arrived and when the device is in any state other than
		// connected.
		if (a2dpProfile != null && a2dpProfile.getConnectionState(device)==BluetoothProfile.STATE_CONNECTED) {
			flag = true;
		}
		return flag;
	}
	
}

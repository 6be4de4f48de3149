/*
 * Keeps one RFCOMM serial link to a Bluetooth device and reports its state to the app through
 * broadcasts. connectDevice tears down any current link and starts a ConnectThread, which connects
 * a socket, publishes its streams and then starts a ServiceThread. The ServiceThread passes every
 * read to SppDecodeHolder.decodeData, and sendData writes to the same link. Both threads and every
 * teardown share the fields under the service's own lock. Each thread checks that it is still the
 * current one before touching the fields, so a disconnect or a newer connect can retire it without
 * the old thread changing the new state.
 */
package com.renrelio.aurazero.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.bluetoothnew.BluetoothConnectStateReceiver;
import com.renrelio.aurazero.util.Logg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

public class SPPService {
    public final static String TAG = "SPPService";

    /**
     * These are the connection states sent as the int extra of
     * ACTION_SPPService_BLUETOOTH_STATECHANGE and returned by getCurrentState.
     */
    public final static int BT_STATE_DISCONNECTED = 0;
    public final static int BT_STATE_CONNECTING = 1;
    public final static int BT_STATE_CONNECTED = 2;
    public final static int BT_STATE_DISCONNECTING = 3;
    /**
     * Attached as the extra data string to the DISCONNECTED broadcast when a ConnectThread gives
     * up.
     */
    public final static String CONNECTION_FRESH = "SAMSUNG_BOTTLE_CONNECTION_FRESH";
    public final static String EXECTION_FRESH = "SAMSUNG_BOTTLE_EXECTION_FRESH";
    private static SPPService INSTANCE = null;
    private final BluetoothAdapter btAdapter;
    private int mConnectState = BT_STATE_DISCONNECTED;
    private BluetoothDevice mConnectDevice = null;
    private BluetoothSocket mBluetoothSocket = null;
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    private ServiceThread serviceThread;
    private ConnectThread connThread;
    int logCount = 0;
    private AuroZeroApplication app;

    private BluetoothConnectStateReceiver btConnectStateReceiver;

    /**
     * Service-record UUID passed to createInsecureRfcommSocketToServiceRecord on every connect
     * attempt.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final String ACTION_SPPService_BLUETOOTH_STATECHANGE = "com.samsung.android.app.sbottle.action.SPPService_BLUETOOTH_STATECHANGE";
    public static final String EXTRA_SPPService_BLUETOOTH_STATECHANGE = "com.samsung.android.app.sbottle.extra.SPPService_BLUETOOTH_STATECHANGE";

    private SPPService() {
        app = AuroZeroApplication.getInstance();
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectState = BT_STATE_DISCONNECTED;
        // The receiver is registered on the application context here in the constructor, so
        // registration happens once per instance.
        initReceiver();
    }

    @SuppressLint("InlinedApi")
    private void initReceiver() {
        btConnectStateReceiver = new BluetoothConnectStateReceiver(this);

        // The receiver is handed this instance and listens for A2DP connection-state changes and
        // for pairing requests.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        app.registerReceiver(btConnectStateReceiver, filter);
    }

    public static SPPService getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SPPService();
        return INSTANCE;
    }

    // 连接新的设备
    @SuppressLint("NewApi")
    public synchronized void connectDevice(BluetoothDevice device) {
        Logg.i(TAG, ++logCount + "connectDevice-------=" + device.getName());
        // Tears down the old link without a DISCONNECTED broadcast, so listeners see the old state
        // followed directly by CONNECTING.
        disconnectDevice(false);
        Logg.i(TAG, ++logCount + "connect count:");
        setConnectState(SPPService.BT_STATE_CONNECTING, null);
        // connThread is assigned before the thread starts, and the thread's checks of connThread
        // != this depend on that.
        connThread = new ConnectThread(device);
        connThread.start();
    }

    /**
     * When broadcast is true, DISCONNECTED is broadcast. Otherwise only the field is set, so the
     * caller can broadcast its own result.
     */
    public synchronized void disconnectDevice(boolean broadcast) {
        Logg.i(TAG, "disconnectDevice=" + broadcast);
        // DISCONNECTING is written to the field only; no broadcast is sent for it.
        mConnectState = SPPService.BT_STATE_DISCONNECTING;
        // Each thread is cleared from its field before its socket is closed. The exception the
        // closed socket then raises in that thread finds it no longer current, so the thread
        // leaves the fields alone.
        if (connThread != null && connThread.isAlive()) {
            connThread.interrupt();
            connThread = null;
        }
        if (serviceThread != null && serviceThread.isAlive()) {
            serviceThread.interrupt();
            serviceThread = null;
        }
        // Closing the streams and the socket ends any read or connect still blocked in the retired
        // threads.
        try {
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mConnectDevice != null) {
            mConnectDevice = null;
        }

        closeSocket();
        if (broadcast)
            setConnectState(SPPService.BT_STATE_DISCONNECTED, null);
        else
            mConnectState = SPPService.BT_STATE_DISCONNECTED;
    }

    /**
     * Every caller holds the service lock: disconnectDevice, and ConnectThread inside its
     * synchronized blocks. The field is cleared only after a close that did not throw.
     */
    private void closeSocket() {
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ConnectThread calls this under the service lock after the streams are published, so the
     * reader starts with mInputStream already set. CONNECTED is broadcast after the reader is
     * started.
     */
    public void startReadDataThread() {
        serviceThread = new ServiceThread();
        serviceThread.start();
        setConnectState(SPPService.BT_STATE_CONNECTED, null);
    }

    /**
     * 跟设备建立链接
     */
    public boolean createBond(BluetoothDevice device) {
        // Calls the device's createBond method by reflection; any failure is logged and returns
        // false.
        Boolean returnValue = false;
        try {
            Method createBondMethod = device.getClass().getMethod("createBond");
            returnValue = (Boolean) createBondMethod.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logg.i(TAG, "start createBond：-->" + returnValue);
        return returnValue;
    }

    public synchronized boolean sendData(byte[] data) {
        // Synchronized with disconnectDevice, so a write never runs while the stream is being
        // closed and nulled. Returns false only when the write throws; with no stream it logs and
        // returns true.
        if (mOutputStream != null) {
            try {
                Logg.i(TAG, "mOutputStream.write(data)" + Arrays.toString(data));
                mOutputStream.write(data);
            } catch (IOException e) {
                Logg.i(TAG, ++logCount + "Send data exception:" + e.toString());
                return false;
            }
        } else
            Logg.i(TAG, "mOutputStream == null");
        return true;
    }

    long last_color_time;

    private boolean sendDelay(int time) {
        boolean flag = false;
        // Acts as a rate limit: it returns true when at least time ms have passed since the last
        // true result, and that restarts the window. With time 200 and a last pass at 1000, a call
        // at 1150 returns false, and a call at 1200 returns true and moves the mark to 1200. The
        // mark starts at 0, so the first call passes.
        if (System.currentTimeMillis() - last_color_time >= time) {
            flag = true;
            last_color_time = System.currentTimeMillis();
        }
        return flag;
    }

    /**
     * Sets the field, then broadcasts the state as an int extra, adding the data string only when
     * one is given. Because the method is synchronized, threads that call it from their locked
     * blocks re-enter the same lock.
     */
    private synchronized void setConnectState(int state, String data) {
        mConnectState = state;
        Intent intent = new Intent();
        intent.setAction(ACTION_SPPService_BLUETOOTH_STATECHANGE);
        intent.putExtra(EXTRA_SPPService_BLUETOOTH_STATECHANGE, state);
        if (data != null)
            intent.putExtra(Constant.BT_CONNECT_EXTRA_DATA, data);
        app.sendBroadcast(intent);
        Logg.i(TAG, "send_-->" + mConnectState);
    }

    public BluetoothDevice getConnectedDevice() {
        return mConnectDevice;
    }

    public String getDeviceName() {
        // Returns an empty string, not null, when no device is connected.
        return mConnectDevice != null ? mConnectDevice.getName() : "";
    }

    public int getCurrentState() {
        return mConnectState;
    }

    /**
     * 通过反射方法取消配对
     */
    public boolean cancelPairingUserInput(BluetoothDevice btDevice) {
        // Calls the device's cancelPairingUserInput by reflection; every exception is swallowed
        // and the result is false.
        Boolean returnValue = false;
        try {
            Method createBondMethod = btDevice.getClass().getMethod("cancelPairingUserInput");
            returnValue = (Boolean) createBondMethod.invoke(btDevice);
        } catch (Exception e) {

        }

        return returnValue;
    }

    class ServiceThread extends Thread {

        public ServiceThread() {

        }

        public void run() {
            // One 1024-byte buffer is reused across reads; each read's byte count tells decodeData
            // how much of the buffer is new.
            byte[] buffer = new byte[1024];
            Logg.i(TAG, "start ServiceThread");
            while (true) {
                try {
                    // read returns -1 at end of stream; decodeData then fails when it allocates a
                    // negative-size array, and the catch below handles that like any other read
                    // error.
                    int size = mInputStream.read(buffer);
                    SppDecodeHolder.decodeData(buffer, size);
                } catch (Exception e) {

                    Logg.i(TAG, ++logCount + "exception socket==" + (mBluetoothSocket == null) + "："
                            + e.getMessage());
                    // A teardown that already finished has left the state at DISCONNECTED, and a
                    // disconnect or a newer connect has taken this thread out of serviceThread.
                    // The checks stop both from broadcasting a second DISCONNECTED or ending the
                    // newer link.
                    synchronized (SPPService.this) {
                        if (serviceThread == this && mConnectState != SPPService.BT_STATE_DISCONNECTED) {

                            disconnectDevice(false);
                            setConnectState(SPPService.BT_STATE_DISCONNECTED, null);
                            Logg.i(TAG, ++logCount + "exception UI--" + e.getMessage());
                        }
                    }
                    // The thread ends after its first failure; a new link needs another
                    // connectDevice call.
                    break;
                }
            }

        }
    }

    class ConnectThread extends Thread {
        BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Discovery is cancelled first because a running scan slows the socket connect.
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
            Logg.i(TAG, "start ConnectThread");
            int i = 0;
            // up to two attempts; only a failed attempt counts. A disconnect, or a newer connect,
            // takes this thread out of connThread and closes the socket it holds: the thread then
            // ends and leaves the fields, which may already hold the newer link, alone.
            do {
                try {
                    Logg.i(TAG, "socket==" + (mBluetoothSocket == null));

                    // The socket is created outside the lock and published only if this thread is
                    // still current; otherwise it is dropped unconnected.
                    BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                    synchronized (SPPService.this) {
                        if (connThread != this)
                            return;
                        mBluetoothSocket = socket;
                    }
                    // connect blocks while the lock is released, so disconnectDevice or
                    // connectDevice can take the lock meanwhile and close this socket, which makes
                    // connect throw.
                    socket.connect();
                    Logg.i(TAG, ++logCount + "socket======================" + i);

                    synchronized (SPPService.this) {
                        if (connThread != this)
                            return;
                        mInputStream = socket.getInputStream();
                        mOutputStream = socket.getOutputStream();
                        // Breaking out here leaves mBluetoothSocket set, and the block after the
                        // loop reads that as success.
                        break;
                    }
                } catch (IOException e) {
                    Logg.i(TAG, e.getMessage());
                    e.printStackTrace();
                    synchronized (SPPService.this) {
                        if (connThread != this)
                            return;
                        // Closing clears mBluetoothSocket, so if both attempts fail the field is
                        // null after the loop.
                        closeSocket();
                    }
                    i++;
                }
            } while (i < 2);
            synchronized (SPPService.this) {
                if (connThread != this)
                    return;
                if (mBluetoothSocket != null)
                    Logg.i(TAG, "=connect succee=");
                else
                    Logg.i(TAG, "=connect fail");

                // The failure branch is the only place where the DISCONNECTED broadcast carries
                // CONNECTION_FRESH.
                if (mBluetoothSocket == null) {
                    mConnectDevice = null;
                    mInputStream = null;
                    mOutputStream = null;
                    setConnectState(SPPService.BT_STATE_DISCONNECTED, CONNECTION_FRESH);
                } else {
                    mConnectDevice = device;
                    // The field is set to CONNECTED first. startReadDataThread then starts the
                    // reader and broadcasts CONNECTED, and the new-device-connect broadcast
                    // follows.
                    mConnectState = SPPService.BT_STATE_CONNECTED;
                    startReadDataThread();
                    app.sendBroadcast(new Intent(Constant.ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT));
                }
            }

        }
    }
}

/*
 * Part of the box's stand-in, for tests and tries only: the phone's radio reaching a device. An
 * RFCOMM connect to the serial-port service of an address where a Box stands opens a socket that
 * Box sits on; anywhere else the connect fails, as with no device in range.
 */
package com.renrelio.aurazero.box;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class BoxRadio extends ShadowBluetoothDevice {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        Box box = Box.at(device.getAddress());
        if (box == null || !SERIAL_PORT.equals(uuid) || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("no serial port answers at " + device.getAddress());
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        box.attach(socket);
        return socket;
    }
}

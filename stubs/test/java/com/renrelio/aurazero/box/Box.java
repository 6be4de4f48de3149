/*
 * Stand-in for the lamp-and-speaker box, a Bluetooth device, for tests and tries only. It sits on
 * the RFCOMM socket the app opens to it, reads the app's frames, keeps the lamp's state from the
 * set commands and answers the level (0x31) and timer block (0x33) queries from that state with
 * CHECK (0x04) frames. setColour and setMode stand for a person at the box: they change its state
 * and report it (0x51, 0x52) as the box does.
 */
package com.renrelio.aurazero.box;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Box {

    private static final Map<String, Box> BOXES = new ConcurrentHashMap<String, Box>();
    private static final byte[] END = new byte[0];

    private int level = 210;
    private int onOff = 1;
    private int[] colour = {0, 0, 0};
    private int mode;
    private int yellow;
    private byte[] timers = new byte[18];
    private byte[] clock = new byte[0];
    private volatile BlockingQueue<byte[]> replies;

    /** The box answers RFCOMM connects to this device's address from now on. */
    public Box(BluetoothDevice device) {
        BOXES.put(device.getAddress(), this);
    }

    static Box at(String address) {
        return BOXES.get(address);
    }

    public synchronized int level() {
        return onOff == 0 ? 0 : level;
    }

    public synchronized int onOff() {
        return onOff;
    }

    public synchronized int[] colour() {
        return colour.clone();
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized int yellow() {
        return yellow;
    }

    public synchronized byte[] timers() {
        return timers.clone();
    }

    public synchronized byte[] clock() {
        return clock.clone();
    }

    public boolean isLinked() {
        return replies != null;
    }

    /** Someone turns the box's colour: it reports the new colour. */
    public void setColour(int r, int g, int b) {
        synchronized (this) {
            colour = new int[]{r, g, b};
        }
        reply(0x51, new byte[]{(byte) r, (byte) g, (byte) b});
    }

    /** Someone picks a mode on the box: it reports the new mode. */
    public void setMode(int mode) {
        synchronized (this) {
            this.mode = mode;
        }
        reply(0x52, new byte[]{(byte) mode});
    }

    /** The link drops from the box's side. */
    public void drop() {
        BlockingQueue<byte[]> queue = replies;
        if (queue != null) {
            queue.add(END);
        }
    }

    void attach(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        final InputStream in = shadow.getOutputStreamSink();
        final OutputStream out = shadow.getInputStreamFeeder();
        final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
        replies = queue;
        // Java's pipes fail a read once the thread that last wrote has ended, so one writer
        // thread lives as long as the link.
        new Thread("box-writer") {
            @Override
            public void run() {
                try {
                    for (byte[] frame = queue.take(); frame != END; frame = queue.take()) {
                        out.write(frame);
                        out.flush();
                    }
                } catch (Exception e) {
                    // the app closed its end
                }
                replies = null;
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }.start();
        new Thread("box-reader") {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream frame = null;
                    for (int b = in.read(); b != -1 && replies == queue; b = in.read()) {
                        if (b == 1) {
                            frame = new ByteArrayOutputStream();
                        } else if (b == 2 && frame != null) {
                            receive(unescape(frame.toByteArray()));
                            frame = null;
                        } else if (frame != null) {
                            frame.write(b);
                        }
                    }
                } catch (IOException e) {
                    // the app closed its end
                }
                queue.add(END);
            }
        }.start();
    }

    private static byte[] unescape(byte[] body) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < body.length; i++) {
            plain.write(body[i] == 3 && i + 1 < body.length ? body[++i] - 3 : body[i]);
        }
        return plain.toByteArray();
    }

    /** body: length lo, length hi, command, data, sum lo, sum hi. Frames that don't add up are dropped. */
    private void receive(byte[] body) {
        if (body.length < 5 || (body[0] & 0xFF | (body[1] & 0xFF) << 8) != body.length - 2
                || sum(body, body.length - 2) != (body[body.length - 2] & 0xFF | (body[body.length - 1] & 0xFF) << 8)) {
            return;
        }
        int command = body[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(body, 3, body.length - 2);
        synchronized (this) {
            switch (command) {
                case 0x32:
                    level = data[0] & 0xFF;
                    onOff = 1;
                    break;
                case 0x30:
                    onOff = data[0] & 0xFF;
                    break;
                case 0x35:
                    colour = new int[]{data[0] & 0xFF, data[1] & 0xFF, data[2] & 0xFF};
                    break;
                case 0x38:
                    mode = data[0] & 0xFF;
                    break;
                case 0x53:
                    yellow = data[0] & 0xFF;
                    break;
                case 0x34:
                    timers = data;
                    break;
                case 0x18:
                    clock = data;
                    break;
                default:
                    break;
            }
        }
        if (command == 0x31) {
            reply(0x31, new byte[]{(byte) level()});
        } else if (command == 0x33) {
            reply(0x33, timers());
        }
    }

    private static int sum(byte[] bytes, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum = (sum + (bytes[i] & 0xFF)) & 0xFFFF;
        }
        return sum;
    }

    /** Sends a CHECK frame: the command it answers, 0x55 (success), the payload. */
    private void reply(int command, byte[] payload) {
        BlockingQueue<byte[]> queue = replies;
        if (queue == null) {
            return;
        }
        int length = payload.length + 2 + 3;
        byte[] body = new byte[length + 2];
        body[0] = (byte) length;
        body[1] = (byte) (length >> 8);
        body[2] = 0x04;
        body[3] = (byte) command;
        body[4] = 0x55;
        System.arraycopy(payload, 0, body, 5, payload.length);
        int sum = sum(body, body.length - 2);
        body[body.length - 2] = (byte) sum;
        body[body.length - 1] = (byte) (sum >> 8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(1);
        for (byte b : body) {
            if (b >= 1 && b <= 3) {
                frame.write(3);
                frame.write(b + 3);
            } else {
                frame.write(b);
            }
        }
        frame.write(2);
        queue.add(frame.toByteArray());
    }
}

/*
 * Manages one Bluetooth RFCOMM link at a time: start accepts an incoming connection and connectTo
 * dials a device, each on its own Link thread. The field link names the current Link. begin
 * cancels the old one before replacing it, and callbacks from a Link (connected, end) act only if
 * it is still current, so a stale thread cannot change state. State changes reach the Handler as
 * MESSAGE_STATE_CHANGE, failures as MESSAGE_TOAST and frames as MESSAGE_READ. Methods that touch
 * link and state lock on the service.
 */
package rocks.wubo.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import rocks.wubo.activity.BlueToothActivity;

/**
 * 蓝牙串口服务：连接阅读器设备（或等待它连入），把读到的数据按帧（第 2 字节为整帧长度）交给界面的 Handler
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    /** 串口服务（SPP）的 UUID */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String NAME = "WuboBluetooth";

    public static final int STATE_NONE = 0;       // 未连接
    public static final int STATE_LISTEN = 1;     // 等待设备连入
    public static final int STATE_CONNECTING = 2; // 正在连接
    public static final int STATE_CONNECTED = 3;  // 已连接

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private Link link;
    /**
     * Read and written only under the service lock.
     */
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * 等待设备连入
     */
    public synchronized void start() {
        begin(new Link(null), STATE_LISTEN);
    }

    /**
     * 在自己的线程里连接设备，连上后读取数据
     */
    public synchronized void connectTo(BluetoothDevice device) {
        begin(new Link(device), STATE_CONNECTING);
    }

    /**
     * 向设备发送数据（如回执）
     */
    public void write(byte[] out) {
        Link current;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                // Data is dropped without notice unless connected.
                return;
            }
            current = link;
        }
        try {
            // The write runs outside the lock, so other service calls are not held while it
            // blocks. A failure ends this link only if it is still current.
            current.out.write(out);
        } catch (IOException e) {
            end(current, "蓝牙设备连接已断开");
        }
    }

    public synchronized void stop() {
        if (link != null) {
            link.cancel();
            link = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Called with the lock held, from start or connectTo.
     */
    private void begin(Link next, int nextState) {
        if (link != null) {
            link.cancel();
        }
        link = next;
        // The state is posted before the thread starts, so the Handler sees LISTEN or CONNECTING
        // before any CONNECTED or failure message from this link.
        setState(nextState);
        next.start();
    }

    private void setState(int state) {
        this.state = state;
        // arg1 carries the new state.
        handler.obtainMessage(BlueToothActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private synchronized void connected(Link from) {
        // Only the current link may report a connection.
        if (link == from) {
            setState(STATE_CONNECTED);
        }
    }

    /**
     * 连接失败或断开：只报告仍在用的那条连接
     */
    private synchronized void end(Link from, String text) {
        if (link != from) {
            return;
        }
        // Closing the socket makes the reader fail and call end again, which then returns at the
        // check above because link is already null.
        from.cancel();
        link = null;
        setState(STATE_NONE);
        Message msg = handler.obtainMessage(BlueToothActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BlueToothActivity.TOAST, text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 一条连接：device 为 null 时等待设备连入，否则主动连接；之后一直读取
     */
    private class Link extends Thread {
        /**
         * null selects listening mode.
         */
        private final BluetoothDevice device;
        /**
         * The socket or server socket now open, so cancel can close it and unblock connect, accept
         * or read.
         */
        private Closeable closeable;
        /**
         * Set by cancel. hold checks it, so a socket opened after cancel is closed at once instead
         * of kept.
         */
        private boolean canceled;
        /**
         * volatile because this thread sets it and write reads it on another thread.
         */
        volatile OutputStream out;

        Link(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket;
            try {
                if (device != null) {
                    // 搜索会拖慢连接
                    adapter.cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    hold(socket);
                    socket.connect();
                } else {
                    BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
                    hold(server);
                    socket = server.accept();
                    // The server socket is closed after one accept, so each start takes only one
                    // device.
                    server.close();
                    hold(socket);
                }
            } catch (IOException e) {
                // Also reached when cancel closed the socket, and end ignores it then because this
                // link is no longer current.
                end(this, "无法连接蓝牙设备");
                return;
            }
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                // The streams are taken before reporting CONNECTED, so write never sees a null out
                // once the state is CONNECTED.
                connected(this);
                read(in);
            } catch (IOException e) {
                end(this, "蓝牙设备连接已断开");
            }
        }

        /**
         * 按第 2 字节的长度切帧，每帧从第 1 字节起单独发给界面
         */
        private void read(InputStream in) throws IOException {
            byte[] buffer = new byte[1024];
            int length = 0;
            while (true) {
                // Each read appends after leftover bytes that did not yet form a whole frame. A
                // frame is at most 255 bytes, so leftovers stay under 255 and the 1024-byte buffer
                // always has room.
                int n = in.read(buffer, length, buffer.length - length);
                if (n < 0) {
                    throw new IOException("end of stream");
                }
                length += n;
                // Byte 1, read unsigned, is the whole frame's length counted from byte 0. For
                // example, with 7 bytes buffered and byte 1 equal to 5, bytes 0 to 4 are sent and
                // the last 2 move to the front.
                while (length >= 2 && length >= (buffer[1] & 0xff)) {
                    // Lengths 0 and 1 are raised to 2, so every pass consumes bytes and the loop
                    // cannot spin.
                    int frame = Math.max(buffer[1] & 0xff, 2);
                    // arg1 is the frame size and obj is a copy, so later reads cannot change bytes
                    // the Handler still holds.
                    handler.obtainMessage(BlueToothActivity.MESSAGE_READ, frame,
                            BlueToothActivity.DATA_SOURCE_BLUETOOTH, Arrays.copyOf(buffer, frame)).sendToTarget();
                    length -= frame;
                    System.arraycopy(buffer, frame, buffer, 0, length);
                }
            }
        }

        /**
         * Locking with cancel keeps a close and a hold from interleaving.
         */
        private synchronized void hold(Closeable c) throws IOException {
            if (canceled) {
                c.close();
                throw new IOException("canceled");
            }
            closeable = c;
        }

        synchronized void cancel() {
            canceled = true;
            interrupt();
            try {
                // Closing the held socket makes a blocked connect, accept or read throw, which
                // ends run.
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }
}

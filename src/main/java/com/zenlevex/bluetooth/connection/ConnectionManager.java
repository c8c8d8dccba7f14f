/*
 * Connects to devices by address through a DeviceConnector per device and keeps each one in a
 * DeviceSession. It reports connection changes and button presses to listeners. connect stores the
 * session before connecting. On a success code it starts the battery keep-alive on the manager's
 * handler and subscribes to press notifications. Disconnect and failure codes drop the session
 * and, on disconnect, cancel its keep-alive. writeCommand, handleClick, disconnect and isConnected
 * share one lookup pattern that drops an entry whose session has no connector. Every connector is
 * built on the single CommandQueue this manager creates.
 */
package com.zenlevex.bluetooth.connection;

import android.content.Context;
import android.os.Handler;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.connection.callback.ByteResultCallback;
import com.zenlevex.connection.callback.ConnectionStateCallback;
import com.zenlevex.connection.callback.NotifyCallback;
import com.zenlevex.connection.callback.ReadCallback;
import com.zenlevex.connection.callback.WriteCallback;
import com.zenlevex.bluetooth.reader.BluetoothReader;
import com.zenlevex.bluetooth.reader.GattUuids;
import com.zenlevex.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that keeps one DeviceSession per key and turns device notifications into single or
 * double click events. The map is keyed by the name passed to connect(), and the other methods
 * take that same name.
 */
public class ConnectionManager implements ConnectionApi {
    private BluetoothReader reader;
    private ConnectionApi.DoubleClickListener doubleClickListener;
    private ConnectionApi.SingleClickListener singleClickListener;
    private Map<String, DeviceSession> sessions;
    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the manager, so
     * keep-alive reads are posted there, and the first getInstance call must come from a thread
     * that has a looper.
     */
    private Handler mainHandler;
    private CommandQueue commandQueue;
    /**
     * Holds the most recent click window's timer and is set back to null when that window closes.
     */
    private Timer clickTimer;
    private static ConnectionManager instance;

    private ConnectionManager(Context context) {
        this.reader = BluetoothReader.getInstance(context);
        this.sessions = new HashMap<>();
        this.context = context;
        this.mainHandler = new Handler();
        this.commandQueue = new CommandQueue();
    }

    /**
     * Returns the shared manager instance, creating it on first use.
     */
    public static ConnectionManager getInstance(Context context) {
        // Checking again inside the lock means two threads racing on first use build only one
        // manager; storing the application context keeps the singleton from holding an Activity.
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager(context.getApplicationContext());
                }
            }
        }

        return instance;

    }

    /**
     * Runs once connected and then every three hours. It reads the battery characteristic, stores
     * the first response byte as the battery level and reschedules itself only on success, so a
     * single failure ends the cycle.
     */
    private void startKeepAlive(final DeviceConnector connector, final DeviceSession session) {
        connector.readCharacteristic(GattUuids.READ_SERVICE, GattUuids.READ_CHARACTERISTIC,
                new ReadCallback() {
                    @Override
                    public void onReadResult(int status, byte[] response) {
                        if (status == 0) {
                            session.setBattery(response[0]);
                            // 60 * 60 * 3 * 1000 = 10,800,000 ms. Posting the session's own stored
                            // runnable lets the disconnect branch of connect cancel it with
                            // removeCallbacks.
                            mainHandler.postDelayed(session.getKeepAliveTask(), 60 * 60 * 3 * 1000);
                        }
                    }
                });
    }

    private void writeCommand(String name, byte[] value) {
        // Unknown names return quietly.
        if (!sessions.containsKey(name)) {
            return;
        }

        DeviceSession session = sessions.get(name);
        if (session == null) {
            return;
        }

        DeviceConnector connection = session.getConnection();
        // A session without a connector can never be written to, so its entry is dropped instead
        // of kept.
        if (connection == null) {
            sessions.remove(name);
            return;
        }

        // The write goes through the connector's queued write path, and its result is not acted on
        // here.
        connection.writeCharacteristic(GattUuids.WRITE_SERVICE,
                GattUuids.WRITE_CHARACTERISTIC,
                value,
                new WriteCallback() {
                    @Override
                    public void onWriteResult(int status, byte[] response) {
                    }
                });
    }

    /**
     * Subscribes to the click characteristic and groups presses. The first press opens a one-second
     * window; any further press inside it marks a double click. When the window closes, exactly
     * one listener fires and both flags reset.
     */
    private void handleClick(final String name) {
        if (!sessions.containsKey(name)) {
            return;
        }

        final DeviceSession session = sessions.get(name);
        if (session == null) {
            return;
        }

        final DeviceConnector connection = session.getConnection();
        if (connection == null) {
            sessions.remove(name);
            return;
        }

        connection.enableNotify(GattUuids.NOTIFY_SERVICE,
                GattUuids.NOTIFY_CHARACTERISTIC,
                new NotifyCallback() {
                    @Override
                    public void onNotifyResult(int status, byte[] bytes) {
                        // Presses are read only after the subscription reports FT_SUCCESS.
                        if (status == ResultCode.FT_SUCCESS.getCode()) {
                            connection.send(new ByteResultCallback() {
                                @Override
                                public void onBytesResult(byte[] result) {
                                    // Only a payload of exactly one byte equal to 1 counts as a
                                    // press; any other array, including a longer one that starts
                                    // with 1, is ignored.
                                    if (!Arrays.equals(result, new byte[]{0x01})) {
                                        return;
                                    }

                                    // Example: presses at 0 ms and 400 ms. The first sets
                                    // clickPending and starts a 1000 ms timer, the second only
                                    // sets doublePressed, and at 1000 ms the double-click listener
                                    // fires. A lone press leaves doublePressed false, so the
                                    // single-click listener fires. A third press inside the window
                                    // changes nothing more.
                                    if (!session.isClickPending()) {
                                        session.setClickPending(true);
                                        // A new Timer, and so a new background thread, is made for
                                        // each click window, which means the click listeners run
                                        // on that Timer thread and not on the main thread.
                                        Timer timer = clickTimer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                if (session.isDoublePressed() &&
                                                        doubleClickListener != null) {
                                                    doubleClickListener.onClick(name);
                                                } else if (!session.isDoublePressed() &&
                                                        singleClickListener != null) {
                                                    singleClickListener.onClick(name);
                                                }

                                                // Resetting both flags is what lets the next press
                                                // open a fresh window.
                                                session.setClickPending(false);
                                                session.setDoublePressed(false);
                                                // Cancelling the Timer itself ends its thread
                                                // once this task returns.
                                                timer.cancel();
                                                clickTimer = null;
                                            }
                                        }, 1000);
                                    } else {
                                        session.setDoublePressed(true);
                                    }
                                }
                            });
                        }else{
                            // A non-zero status subscribes again immediately with no limit or
                            // delay.
                            handleClick(name);
                        }
                    }
                });
    }

    /**
     * Executes a reader command for the given device type.
     */
    public ResultCode executeCommand(int deviceType, BluetoothReader.Command command) {
        return reader.execute(deviceType, command);
    }

    public void release() {
        reader.release();
    }

    public void setDoubleClickListener(ConnectionApi.DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setSingleClickListener(ConnectionApi.SingleClickListener listener) {
        this.singleClickListener = listener;
    }

    /**
     * Only asks the connector to disconnect; the entry stays in the map until the
     * FT_BT_DISCONNECTED branch in connect or removeDisconnected takes it out.
     */
    public void disconnect(String name) {
        if (!sessions.containsKey(name)) {
            return;
        }

        DeviceSession session = sessions.get(name);
        if (session == null) {
            return;
        }

        DeviceConnector connection = session.getConnection();
        if (connection == null) {
            sessions.remove(name);
            return;
        }

        connection.disconnect();
    }

    public void connect(final String name, final String address, int timeoutMillis,
                        final ConnectionListener listener) {
        // The session goes into the map before connecting, so a second connect with the same name
        // is a no-op even while the first is still in progress, and the second listener is never
        // called.
        if (sessions.containsKey(name)) {
            return;
        }

        final BluetoothTransport transport = new BluetoothTransport(context, address);
        final DeviceConnector connector = new DeviceConnector(commandQueue, transport);
        final DeviceSession session = new DeviceSession(name, connector);
        sessions.put(name, session);
        connector.connect(timeoutMillis, new ConnectionStateCallback() {
            @Override
            public void onStateChanged(int code) {
                // Any code other than FT_SUCCESS, FT_BT_DISCONNECTED and FT_FAILED leaves both the
                // session and the listener untouched.
                if (code == ResultCode.FT_SUCCESS.getCode()) {
                    LogUtil.logBluetoothError(name + " connected");
                    // Queues a connected check with no callback, so its outcome is not used here.
                    connector.checkConnected(null);
                    session.setKeepAliveTask(new Runnable() {
                        @Override
                        public void run() {
                            startKeepAlive(connector, session);
                        }
                    });

                    // The first keep-alive runs right away, so getBattery() gives the tag's level.
                    mainHandler.post(session.getKeepAliveTask());
                    // onConnected runs before handleClick below enables notifications, so presses
                    // are reported only after that subscription succeeds.
                    listener.onConnected();
                    handleClick(name);
                } else if (code == ResultCode.FT_BT_DISCONNECTED.getCode()) {
                    LogUtil.logBluetoothError(name + " disconnected");
                    // A session already dropped, for example by removeDisconnected, gets no second
                    // listener call.
                    if (!sessions.containsKey(name)) {
                        return;
                    }

                    // Cancels the pending keep-alive so it does not read from a connector that has
                    // gone.
                    if (sessions.get(name).getKeepAliveTask() != null) {
                        mainHandler.removeCallbacks(sessions.get(name).getKeepAliveTask());
                    }

                    sessions.remove(name);
                    // The connector's isConnected value picks the callback: false gives onFailed
                    // and true gives onDisconnected.
                    if (!connector.isConnected()) {
                        listener.onFailed();
                    } else {
                        listener.onDisconnected();
                    }
                } else if (code == ResultCode.FT_FAILED.getCode()) {
                    if (sessions.containsKey(name)) {
                        sessions.remove(name);
                    }

                    listener.onFailed();
                }
            }
        });
    }

    public void removeDisconnected() {
        // Using the explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, DeviceSession>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DeviceSession> entry = iterator.next();
            DeviceConnector connector = entry.getValue().getConnection();
            // Only connectors in the DISCONNECT state are closed and dropped; every other state
            // keeps its entry.
            if (connector.getConnectionState() == ConnectionState.DISCONNECT) {
                connector.close();
                iterator.remove();
            }
        }
    }

    /**
     * Returns a value indicating whether the connection has been established.
     *
     * @return Returns TRUE if the connection is ok; otherwise, FALSE.
     */
    public boolean isConnected(String name) {
        // Unknown names report false instead of throwing.
        if (!sessions.containsKey(name)) {
            return false;
        }

        DeviceSession session = sessions.get(name);
        if (session == null) {
            return false;
        }

        DeviceConnector connection = session.getConnection();
        if (connection == null) {
            sessions.remove(name);
            return false;
        }

        return connection.isConnected();
    }

    /**
     * Each sendCode method writes a one-byte payload whose value matches the digit in its name,
     * here 3, and does nothing for an unknown name.
     */
    public void sendCode3(String name) {
        writeCommand(name, new byte[]{3});
    }

    public void sendCode2(String name) {
        writeCommand(name, new byte[]{2});
    }

    public void sendCode0(String name) {
        writeCommand(name, new byte[]{0});
    }

    public int getBattery(String name) {
        // Returns -1 for a name with no session; otherwise it returns the last stored level, which
        // is 100 before the first keep-alive read completes.
        DeviceSession session = sessions.get(name);
        if (session == null) {
            return -1;
        }

        DeviceConnector connection = session.getConnection();
        // A missing connector drops the entry, but the stored battery is still returned on this
        // call.
        if (connection == null) {
            sessions.remove(name);
        }

        return session.getBattery();
    }
}

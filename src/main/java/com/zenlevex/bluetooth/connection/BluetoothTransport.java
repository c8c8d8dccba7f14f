/*
 * Drives one Bluetooth LE GATT connection to the address given at construction and routes the
 * system's GATT events to the callbacks registered through send(). connect() opens the link, and
 * the state callback hears FT_SUCCESS only after STATE_CONNECTED with GATT_SUCCESS and a
 * successful service discovery; only then do readCharacteristic, writeCharacteristic and
 * enableNotify find their characteristics. The gatt field, guarded by the object's monitor, marks
 * the current link, so events from any other BluetoothGatt are dropped. A static registry holds
 * each link from a successful connect() until close() or its loss, so disconnectAll() can reach
 * them.
 */
package com.zenlevex.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.connection.callback.ByteResultCallback;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.ConnectionStateCallback;
import com.zenlevex.connection.callback.ReadCallback;
import com.zenlevex.connection.callback.StatusCallback;
import com.zenlevex.connection.callback.WriteCallback;
import com.zenlevex.connection.task.CommandTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * GATT link to one tag. send() registers who hears the link: the ConnectionStateCallback hears its
 * state (FT_SUCCESS once the services are discovered, FT_BT_DISCONNECTED when it drops or is
 * disconnected), the ByteResultCallback hears the tag's notifications, and any other task becomes
 * the current one and hears read, write and status results; a status task (the connected check)
 * is answered by reading the link's RSSI. isConnected() still tells during the FT_BT_DISCONNECTED
 * report whether the link had come up.
 */
public class BluetoothTransport implements Transport {
    /**
     * Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Holds links from a successful connect() until closed(), and is guarded by its own monitor
     * rather than by a link's.
     */
    private static final Set<BluetoothTransport> openLinks = new HashSet<>();

    private Context context;
    private String address;
    /**
     * The current link is null before connect(), after close() and after a loss. It is read and
     * written only under this object's monitor, and a non-null value makes connect() refuse.
     */
    private BluetoothGatt gatt;
    /**
     * Goes from DISCONNECT to CONNECTING in connect(), to CONNECTED only after service discovery,
     * and back to DISCONNECT in closed().
     */
    private volatile ConnectionState state = ConnectionState.DISCONNECT;
    /**
     * The callback fields are volatile and copied to a local before the null or type check, so a
     * concurrent send() cannot swap them between the check and the call.
     */
    private volatile ConnectionStateCallback stateCallback;
    private volatile ByteResultCallback notifyCallback;
    private volatile CommandCallback currentTask;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            // Events from a link that close() or a loss has already cleared are ignored.
            if (!isCurrent(link)) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // discoverServices() returns false when discovery cannot start. Without services
                // the link cannot be used, so it is treated as lost.
                if (!link.discoverServices()) {
                    onLinkLost(link);
                }
            } else {
                onLinkLost(link);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            if (!isCurrent(link)) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onLinkLost(link);
                return;
            }
            // CONNECTED is set before the report, so the listener's isConnected() already answers
            // true.
            state = ConnectionState.CONNECTED;
            ConnectionStateCallback callback = stateCallback;
            if (callback != null) {
                callback.onStateChanged(ResultCode.FT_SUCCESS.getCode());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            onRead(link, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            // A write result reaches the current task only if that task is a WriteCallback;
            // otherwise it is dropped.
            CommandCallback task = currentTask;
            if (isCurrent(link) && task instanceof WriteCallback) {
                ((WriteCallback) task).onWriteResult(status, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            onNotify(link, characteristic.getValue());
        }

        // This overload receives the notified value as an argument, while the other reads it from
        // the characteristic; both go through onNotify.
        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotify(link, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt link, int rssi, int status) {
            onLinkChecked(link, status);
        }
    };

    public BluetoothTransport(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    /**
     * Disconnects every open link; each reports its disconnection.
     */
    public static void disconnectAll() {
        List<BluetoothTransport> links;
        synchronized (openLinks) {
            links = new ArrayList<>(openLinks);
        }
        // The links are disconnected from a copy, outside the lock, because each disconnect ends
        // in closed(), which removes the link from openLinks. Iterating the set itself would fail
        // on that change.
        for (BluetoothTransport link : links) {
            link.disconnect();
        }
    }

    @Override
    public void send(CommandCallback callback) {
        // Each call replaces the earlier callback of its kind. The checks run in this order, so an
        // object that is both a ConnectionStateCallback and another kind is registered only as the
        // state callback.
        if (callback instanceof ConnectionStateCallback) {
            stateCallback = (ConnectionStateCallback) callback;
        } else if (callback instanceof ByteResultCallback) {
            notifyCallback = (ByteResultCallback) callback;
        } else {
            // The previous task hears no more read, write or status results.
            currentTask = callback;
            if (callback instanceof StatusCallback) {
                checkLink();
            }
        }
    }

    /**
     * Starts connecting; false when it cannot start. The result reaches the state callback.
     */
    public boolean connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        synchronized (this) {
            // A link that is already connecting or up is left alone, and the call returns false.
            if (gatt != null) {
                return false;
            }
            state = ConnectionState.CONNECTING;
            // Held while connecting, so an early event waits until gatt is set.
            gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(context, false, gattCallback);
            // A null from connectGatt means no link started, so the state goes back to DISCONNECT
            // and nothing is registered.
            if (gatt == null) {
                state = ConnectionState.DISCONNECT;
                return false;
            }
        }
        synchronized (openLinks) {
            openLinks.add(this);
        }
        return true;
    }

    /**
     * Ends the link without a report.
     */
    public void close() {
        BluetoothGatt link;
        synchronized (this) {
            // gatt is cleared under the lock first, so a loss event that follows sees the link as
            // not current and reports nothing.
            link = gatt;
            gatt = null;
        }
        if (link != null) {
            link.close();
        }
        closed();
    }

    /**
     * Ends the link; the state callback hears FT_BT_DISCONNECTED.
     */
    public void disconnect() {
        BluetoothGatt link = getGatt();
        if (link == null) {
            return;
        }
        link.disconnect();
        // The closed link gives no more events, so the loss is reported here, once.
        onLinkLost(link);
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    /**
     * Switches notifications on or off locally, then writes the Client Characteristic
     * Configuration descriptor to the tag. A true result means only that the descriptor write was
     * started.
     */
    public boolean enableNotify(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        BluetoothGatt link = getGatt();
        BluetoothGattCharacteristic characteristic = find(link, serviceUuid, characteristicUuid);
        // find() returns null for a null link, so link is non-null whenever this call is reached.
        if (characteristic == null || !link.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
        if (config == null) {
            return false;
        }
        config.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return link.writeDescriptor(config);
    }

    /**
     * The value arrives later through onCharacteristicRead, and only a current ReadCallback task
     * hears it.
     */
    public boolean readCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt link = getGatt();
        BluetoothGattCharacteristic characteristic = find(link, serviceUuid, characteristicUuid);
        return characteristic != null && link.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        BluetoothGatt link = getGatt();
        BluetoothGattCharacteristic characteristic = find(link, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        // The value is set on the characteristic object and then written; the result arrives later
        // through onCharacteristicWrite.
        characteristic.setValue(value);
        return link.writeCharacteristic(characteristic);
    }

    private synchronized BluetoothGatt getGatt() {
        return gatt;
    }

    private synchronized boolean isCurrent(BluetoothGatt link) {
        return link != null && link == gatt;
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt link, UUID serviceUuid, UUID characteristicUuid) {
        // Returns null when there is no link, when the service is absent (including before
        // discovery finishes) or when the characteristic is absent.
        BluetoothGattService service = link == null ? null : link.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private void onRead(BluetoothGatt link, byte[] value, int status) {
        CommandCallback task = currentTask;
        if (isCurrent(link) && task instanceof ReadCallback) {
            ((ReadCallback) task).onReadResult(status, value);
        }
    }

    private void onNotify(BluetoothGatt link, byte[] value) {
        ByteResultCallback callback = notifyCallback;
        if (isCurrent(link) && callback != null) {
            callback.onBytesResult(value);
        }
    }

    /**
     * Asks the link for its RSSI, which only a live link answers. A disconnected link is left to
     * the task, which fails by itself.
     */
    private void checkLink() {
        BluetoothGatt link = getGatt();
        // Only a link whose services are discovered is checked. If readRemoteRssi() cannot start,
        // the task hears GATT_FAILURE at once, as if the link had answered with it.
        if (link != null && isConnected() && !link.readRemoteRssi()) {
            onLinkChecked(link, BluetoothGatt.GATT_FAILURE);
        }
    }

    private void onLinkChecked(BluetoothGatt link, int status) {
        CommandCallback task = currentTask;
        if (!isCurrent(link) || !(task instanceof StatusCallback)) {
            return;
        }
        ((StatusCallback) task).onStatus(status);
        // A failed check that the task retries waits for another one.
        if (status != BluetoothGatt.GATT_SUCCESS && task instanceof CommandTask
                && ((CommandTask) task).retryCount > 0) {
            // For example, with retryCount 2 a failed status starts another RSSI read, and the
            // check repeats as long as the task's retryCount stays above zero.
            checkLink();
        }
    }

    private void onLinkLost(BluetoothGatt link) {
        synchronized (this) {
            // Only the caller that still finds this link in gatt goes on, so disconnect() and a
            // system event arriving at the same time report the loss once.
            if (link == null || link != gatt) {
                return;
            }
            gatt = null;
        }
        // Reported before the state drops, so the listener can tell a lost link from one that
        // never came up.
        ConnectionStateCallback callback = stateCallback;
        if (callback != null) {
            callback.onStateChanged(ResultCode.FT_BT_DISCONNECTED.getCode());
        }
        // The link is closed after the report, and closed() then resets the state and removes the
        // registry entry.
        link.close();
        closed();
    }

    /**
     * This is the shared end of close() and onLinkLost; removing a link that is not in openLinks
     * does nothing.
     */
    private void closed() {
        state = ConnectionState.DISCONNECT;
        synchronized (openLinks) {
            openLinks.remove(this);
        }
    }
}

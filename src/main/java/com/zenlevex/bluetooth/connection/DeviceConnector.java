/*
 * Facade over a Transport that runs BLE work as tasks. Connect, connected-check, notify, read and
 * write requests each become a task submitted with the transport to this connector's own
 * CommandQueue. Disconnect, send and the state queries skip that queue and call the transport
 * directly.
 */
package com.zenlevex.bluetooth.connection;

import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.task.ConnectTask;
import com.zenlevex.connection.task.ConnectedCheckTask;
import com.zenlevex.connection.task.NotifyEnableTask;
import com.zenlevex.connection.task.ReadCharacteristicTask;
import com.zenlevex.connection.task.WriteCharacteristicTask;

import java.util.UUID;

public class DeviceConnector {
    private CommandQueue taskExecutor;
    private CommandQueue taskQueue;
    private Transport transport;

    public DeviceConnector(CommandQueue taskExecutor, Transport transport) {
        this.taskExecutor = taskExecutor;
        // Each connector builds its own queue, so its tasks are ordered only against each other.
        this.taskQueue = new CommandQueue();
        this.transport = transport;
    }

    /**
     * Drops queued tasks only; the link stays up until disconnect() is called.
     */
    public void close() {
        taskQueue.clearPending();
    }

    /**
     * Queues a ConnectTask with the given timeout.
     */
    public void connect(int timeoutMillis, CommandCallback callback) {
        taskQueue.submit(new ConnectTask(timeoutMillis, callback), transport);
    }

    /**
     * Queues a connected-state check.
     */
    public void checkConnected(CommandCallback callback) {
        taskQueue.submit(new ConnectedCheckTask(callback), transport);
    }

    public void enableNotify(UUID serviceUuid, UUID characteristicUuid, CommandCallback callback) {
        taskQueue.submit(new NotifyEnableTask(serviceUuid, characteristicUuid, callback), transport);
    }

    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value, CommandCallback callback) {
        taskQueue.submit(new WriteCharacteristicTask(serviceUuid, characteristicUuid, value, callback), transport);
    }

    /**
     * Requires the transport to be a BluetoothTransport; any other Transport throws
     * ClassCastException here, as in isConnected() and getConnectionState().
     */
    public void disconnect() {
        ((BluetoothTransport) transport).disconnect();
    }

    /**
     * Goes straight to the transport, so it can run ahead of tasks still waiting in the queue.
     */
    public void send(CommandCallback callback) {
        transport.send(callback);
    }

    public void readCharacteristic(UUID serviceUuid, UUID characteristicUuid, CommandCallback callback) {
        taskQueue.submit(new ReadCharacteristicTask(serviceUuid, characteristicUuid, callback), transport);
    }

    public boolean isConnected() {
        return ((BluetoothTransport) transport).isConnected();
    }

    public ConnectionState getConnectionState() {
        return ((BluetoothTransport) transport).getConnectionState();
    }
}

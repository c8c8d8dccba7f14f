package com.zenlevex.bluetooth.connection;

import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.task.ConnectTask;
import com.zenlevex.connection.task.ConnectedCheckTask;
import com.zenlevex.connection.task.NotifyEnableTask;
import com.zenlevex.connection.task.ReadCharacteristicTask;
import com.zenlevex.connection.task.WriteCharacteristicTask;

import java.util.UUID;

/**
 * Commands go through a private queue created here, not the executor passed in, which is stored
 * but never used in this class.
 */
public class DeviceConnector {
    private CommandQueue taskExecutor;
    private CommandQueue taskQueue;
    private Transport device;

    public DeviceConnector(CommandQueue taskExecutor, Transport device) {
        this.taskExecutor = taskExecutor;
        this.taskQueue = new CommandQueue();
        this.device = device;
    }

    /**
     * Only pending queued tasks are dropped; the link itself stays up until disconnect() is
     * called.
     */
    public void close() {
        taskQueue.clearPending();
    }

    /**
     * Queues a ConnectTask despite the method name, with the given timeout.
     */
    public void openNotify(int timeoutMillis, CommandCallback callback) {
        taskQueue.submit(new ConnectTask(timeoutMillis, callback), device);
    }

    /**
     * Queues a connected-state check rather than a connection attempt.
     */
    public void connect(CommandCallback callback) {
        taskQueue.submit(new ConnectedCheckTask(callback), device);
    }

    public void enableNotify(UUID serviceUuid, UUID characteristicUuid, CommandCallback callback) {
        taskQueue.submit(new NotifyEnableTask(serviceUuid, characteristicUuid, callback), device);
    }

    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value, CommandCallback callback) {
        taskQueue.submit(new WriteCharacteristicTask(serviceUuid, characteristicUuid, value, callback), device);
    }

    /**
     * These casts require the transport to be a BluetoothTransport; any other Transport throws
     * ClassCastException.
     */
    public void disconnect() {
        ((BluetoothTransport) device).disconnect();
    }

    /**
     * Bypasses the queue and sends the callback straight to the transport, so it is not ordered
     * behind pending tasks.
     */
    public void cancelConnect(CommandCallback callback) {
        device.send(callback);
    }

    public void readCharacteristic(UUID serviceUuid, UUID characteristicUuid, CommandCallback callback) {
        taskQueue.submit(new ReadCharacteristicTask(serviceUuid, characteristicUuid, callback), device);
    }

    public boolean isConnected() {
        return ((BluetoothTransport) device).isConnected();
    }

    public ConnectionState getConnectionState() {
        return ((BluetoothTransport) device).getConnectionState();
    }
}

/*
 * Queued write of a byte value to one characteristic that reports to a WriteCallback and retries
 * failed writes.
 */
package com.zenlevex.connection.task;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.WriteCallback;

import java.util.UUID;

public class WriteCharacteristicTask extends CommandTask implements WriteCallback {
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private byte[] value;

    public WriteCharacteristicTask(UUID serviceUuid, UUID characteristicUuid, byte[] value,
                                   CommandCallback commandCallback) {
        super(commandCallback);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        // The array reference is kept as given, so each attempt writes whatever this array holds
        // at that moment.
        this.value = value;
    }

    @Override
    public void onWriteResult(int status, byte[] data) {
        if (status == 0) {
            complete(status, data);
            return;
        }

        // Failures at retryCount 0, 1 and 2 each re-run execute with the same value, so a write is
        // tried four times before the failing status and data reach the caller; the count then
        // goes back to 0.
        if (this.retryCount < 3) {
            this.retryCount++;
            execute();
            return;
        }

        this.retryCount = 0;
        complete(status, data);
    }

    @Override
    public void execute() {
        if (null != this.transport) {
            // A write that cannot be started completes immediately with FT_FAILED and no retry;
            // otherwise the result arrives later through onWriteResult.
            if (!((BluetoothTransport) transport).writeCharacteristic(this.serviceUuid,
                    this.characteristicUuid, this.value)) {
                complete(ResultCode.FT_FAILED.getCode(), null);
            }
        }
    }

    public void complete(int status, byte[] value) {
        finish();
        ((WriteCallback) this.callback).onWriteResult(status, value);
    }
}

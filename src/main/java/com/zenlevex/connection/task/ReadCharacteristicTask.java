/*
 * Queued read of one characteristic that reports status and bytes to a ReadCallback and retries
 * failed reads.
 */
package com.zenlevex.connection.task;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.ReadCallback;

import java.util.UUID;

public class ReadCharacteristicTask extends CommandTask implements ReadCallback {
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public ReadCharacteristicTask(UUID serviceUuid, UUID characteristicUuid,
                                  CommandCallback commandCallback) {
        super(commandCallback);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public void onReadResult(int status, byte[] data) {
        if (status == 0) {
            complete(status, data);
            return;
        }

        // Failures at retryCount 0, 1 and 2 each re-run execute, so a read is tried four times
        // before the failing status and data reach the caller; the count then goes back to 0.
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
            // A read that cannot even be started completes immediately with FT_FAILED and no
            // retry; otherwise the result arrives later through onReadResult.
            if (!((BluetoothTransport) transport).readCharacteristic(this.serviceUuid,
                    this.characteristicUuid)) {
                complete(ResultCode.FT_FAILED.getCode(), null);
            }
        }
    }

    public void complete(int status, byte[] value) {
        finish();
        ((ReadCallback) this.callback).onReadResult(status, value);
    }
}

/*
 * Queued command that turns on notifications for one service and characteristic pair and reports
 * the outcome to a NotifyCallback.
 */
package com.zenlevex.connection.task;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.NotifyCallback;

import java.util.UUID;

public class NotifyEnableTask extends CommandTask implements NotifyCallback {
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public NotifyEnableTask(UUID serviceUuid, UUID characteristicUuid,
                            CommandCallback commandCallback) {
        super(commandCallback);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public void onNotifyResult(int status, byte[] bytes) {
        // Status and bytes pass through unchanged, with no retry, unlike the read and write tasks.
        complete(status, bytes);
    }

    @Override
    public void execute() {
        if (null != this.transport) {
            boolean enabled = ((BluetoothTransport) this.transport).
                    enableNotify(this.serviceUuid, this.characteristicUuid,
                            true);
            // Completes at once from the boolean returned by enableNotify, mapping true to
            // FT_SUCCESS and false to FT_FAILED, with no bytes.
            complete(enabled ? ResultCode.FT_SUCCESS.getCode() : ResultCode.FT_FAILED.getCode(),
                    null);
        }
    }

    public void complete(int status, byte[] value) {
        finish();
        ((NotifyCallback) this.callback).onNotifyResult(status, value);
    }
}

/*
 * Queued check that the transport is connected, retrying up to three times on a non-zero status
 * before reporting it.
 */
package com.zenlevex.connection.task;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.StatusCallback;

public class ConnectedCheckTask extends CommandTask implements StatusCallback {
    public ConnectedCheckTask(CommandCallback commandCallback) {
        super(commandCallback);
    }

    @Override
    public void onStatus(int status) {
        if (status == 0) {
            complete(status, null);
            return;
        }

        // Example: four non-zero statuses in a row. The first three re-run execute as retryCount
        // goes from 0 to 3, and the fourth is reported with the count reset to 0.
        if (this.retryCount < 3) {
            this.retryCount++;
            execute();
            return;
        }

        this.retryCount = 0;
        complete(status, null);
    }

    public void complete(int status, byte[] value) {
        finish();
        if (this.callback instanceof StatusCallback) {
            ((StatusCallback) this.callback).onStatus(status);
        }
    }

    @Override
    public void execute() {
        // Only a failed isConnected check completes here; a connected transport leaves completion
        // to onStatus.
        if (null != this.transport) {
            if (!((BluetoothTransport) transport).isConnected()) {
                complete(ResultCode.FT_FAILED.getCode(), null);
            }
        }
    }
}

/*
 * Opens the transport connection as a queued command with a timeout. execute starts connecting on
 * the queue thread and, once the attempt has begun, posts a timeout on the queue's looper. A state
 * change cancels that timeout and completes the task; if no state change arrives in time, the
 * timeout completes it instead.
 */
package com.zenlevex.connection.task;

import android.os.Handler;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.ConnectionStateCallback;

public class ConnectTask extends CommandTask implements ConnectionStateCallback {
    private Handler handler;
    /**
     * Runs after timeoutMillis with no state change: it closes the transport and reports
     * FT_FAILED.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ((BluetoothTransport)transport).close();
            complete(ResultCode.FT_FAILED.getCode(), null);
        }
    };
    private int timeoutMillis;

    public ConnectTask(int timeoutMillis, CommandCallback commandCallback) {
        super(commandCallback);
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void onStateChanged(int code) {
        handler.removeCallbacks(this.timeoutTask);
        complete(code, null);
    }

    public void complete(int code, byte[] value) {
        finish();
        ((ConnectionStateCallback) this.callback).onStateChanged(code);
    }

    @Override
    public void execute() {
        // Built here and not in the constructor because queue is only set once start has run.
        this.handler = new Handler(queue.getLooper());
        if (null != this.transport) {
            if (!((BluetoothTransport) transport).connect()) {
                complete(ResultCode.FT_FAILED.getCode(), null);
            } else {
                this.handler.postDelayed(this.timeoutTask, this.timeoutMillis);
            }
        }
    }
}

/*
 * Receives each command task from CommandTask.start just before the task executes.
 */
package com.zenlevex.bluetooth.connection;

import com.zenlevex.connection.callback.CommandCallback;

public interface Transport {
    void send(CommandCallback callback);
}

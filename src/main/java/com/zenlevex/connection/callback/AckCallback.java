/*
 * Callback carrying a single acknowledgement code for a command.
 */
package com.zenlevex.connection.callback;

public interface AckCallback extends CommandCallback {
    void onAck(int code);
}

/*
 * Receives a ResultCode value when connecting succeeds, fails or disconnects.
 */
package com.zenlevex.connection.callback;

public interface ConnectionStateCallback extends CommandCallback {
    void onStateChanged(int code);
}

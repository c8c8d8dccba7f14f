/*
 * Receives a status code together with a data payload.
 */
package com.zenlevex.connection.callback;

public interface DataCallback extends CommandCallback {
    void onData(int status, byte[] data);
}

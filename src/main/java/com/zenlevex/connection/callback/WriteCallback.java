/*
 * Receives a characteristic write's status, where 0 means success, and any response bytes.
 */
package com.zenlevex.connection.callback;

public interface WriteCallback extends CommandCallback {
    void onWriteResult(int status, byte[] data);
}

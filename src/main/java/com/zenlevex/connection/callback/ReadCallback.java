/*
 * Receives a characteristic read, where status 0 means success, along with the bytes.
 */
package com.zenlevex.connection.callback;

public interface ReadCallback extends CommandCallback {
    void onReadResult(int status, byte[] bytes);
}

/*
 * Receives raw bytes; ConnectionManager treats a single byte 1 as a press.
 */
package com.zenlevex.connection.callback;

public interface ByteResultCallback extends CommandCallback {
    void onBytesResult(byte[] bytes);
}
